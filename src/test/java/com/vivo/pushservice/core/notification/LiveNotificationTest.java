package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notification.TestNotificationService;

/** A live (island) message: shown by LiveNotificationManager, then updated under the same notify id. */
@RunWith(RobolectricTestRunner.class)
public class LiveNotificationTest {

    private static MqttPublishPayload.NotificationInfo.Builder live(MqttPublishPayload.LiveOperation operation, String island) {
        MqttPublishPayload.LiveNotification.Builder live = MqttPublishPayload.LiveNotification.newBuilder()
                .setScene("delivery").setOperationType(operation)
                .setIslandContent(MqttPublishPayload.LiveIslandContent.newBuilder().setLeftTemplate(1)
                        .setLeftContent(MqttPublishPayload.LiveIslandLeftContent.newBuilder()
                                .setText(MqttPublishPayload.CustomTextContent.newBuilder().setText(island))));
        return MqttPublishPayload.NotificationInfo.newBuilder().setTitle("Parcel").setContent(island).setNotifyId(301)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).setLiveNotification(live);
    }

    private static String islandText(TestNotificationService system) {
        Bundle island = system.find("com.example.a", 301).notification.extras.getBundle("notification.superx.island");
        return String.valueOf(island.getBundle("island.superx.leftInfo").getCharSequence("island.superx.leftInfo.content"));
    }

    @Test
    public void liveMessageIsPostedWithItsIslandThenUpdated() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 6001L, live(MqttPublishPayload.LiveOperation.LIVE_SHOW, "10 min"));
        await(() -> system.find("com.example.a", 301) != null);
        Bundle extras = system.find("com.example.a", 301).notification.extras;
        assertEquals("delivery", extras.getString("notification.superx.scene"));
        assertEquals(0, extras.getInt("notification.superx.operation", -1));
        assertEquals("10 min", islandText(system));

        push(ctx, "com.example.a", 6002L, live(MqttPublishPayload.LiveOperation.LIVE_UPDATE, "2 min"));
        await(() -> "2 min".equals(islandText(system)));
        assertEquals(1, system.find("com.example.a", 301).notification.extras.getInt("notification.superx.operation"));
    }
}
