package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.notification.TestNotificationService;

/** Withdrawing a shown notification by its message id and by its notify id. */
@RunWith(RobolectricTestRunner.class)
public class UndoMessageTest {

    private static MqttPublishPayload.NotificationInfo.Builder notice(String title, int notifyId) {
        return MqttPublishPayload.NotificationInfo.newBuilder().setTitle(title).setContent(title)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).setNotifyId(notifyId);
    }

    @Test
    public void undoByMessageIdAndByNotifyIdCancelsThePostedNotification() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 3001L, notice("One", 97));
        push(ctx, "com.example.a", 3002L, notice("Two", 98));
        await(() -> system.find("com.example.a", 97) != null && system.find("com.example.a", 98) != null);
        List<Integer> results = new CopyOnWriteArrayList<>();
        PushInterfaceManager.getInstance().undoMessage(3001L, 0, r -> results.add(r.getCode()));
        await(() -> results.size() == 1);
        assertNull(system.find("com.example.a", 97));
        assertNotNull(system.find("com.example.a", 98));
        PushInterfaceManager.getInstance().undoMessage(98, "com.example.a", 0, r -> results.add(r.getCode()));
        await(() -> results.size() == 2);
        assertNull(system.find("com.example.a", 98));
        // nothing left to undo
        PushInterfaceManager.getInstance().undoMessage(3001L, 0, r -> results.add(r.getCode()));
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList(0, 0, -1), results);
    }
}
