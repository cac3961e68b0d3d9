package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.notification.TestNotificationService;
import app.notifytrack.TrackEventVisitor;
import app.push.ListenerRegistry;
import app.push2.PushReportClient;

/** The system's listener callbacks for a shown push notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void removedPushNotificationLosesItsRowAndIsReportedWithItsReason() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        // the report listeners are registered once the connection is up (ConnectBusinessListener)
        PushReportClient.getInstance().restartPush();
        List<String> events = new CopyOnWriteArrayList<>();
        ListenerRegistry.getInstance().getTrackEventCache().register((TrackEventVisitor) Proxy.newProxyInstance(
                TrackEventVisitor.class.getClassLoader(), new Class<?>[] {TrackEventVisitor.class},
                (p, m, a) -> {
                    if (m.getName().equals("visit")) events.add(a[0].getClass().getSimpleName());
                    return null;
                }));
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 5001L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Hello").setContent("World").setNotifyId(111)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP));
        await(() -> system.find("com.example.a", 111) != null);
        assertEquals(5001L, FakeNotificationManager.getInstance().findMessageIdByNotifyId(111, 0, "com.example.a"));

        StatusBarNotification sbn = new StatusBarNotification("com.example.a", "com.example.a", 111, null,
                Process.myUid(), 0, system.find("com.example.a", 111).notification, UserHandle.of(0), null, System.currentTimeMillis());
        NotificationListener.getInstance().onNotificationPosted(sbn);
        // reason 2: the user swiped it away
        NotificationListener.getInstance().onNotificationRemoved(sbn, null, 2);
        await(() -> events.contains("SwipeRemoveTrackEvent"));
        assertEquals(-1L, FakeNotificationManager.getInstance().findMessageIdByNotifyId(111, 0, "com.example.a"));
    }
}
