package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.sun.net.httpserver.HttpServer;
import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;

import app.notification.TestNotificationService;

/**
 * A no-clear notification is posted sticky; its alarm re-posts it as an ordinary one, also when its
 * picture's hash is checked. Kept as one test: the engine's alarm helper keeps the first test's
 * AlarmManager, so a second test here finds no alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class NoClearAlarmTest {

    private static ShadowAlarmManager.ScheduledAlarm noClearAlarm(ShadowAlarmManager alarms, long messageId) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getAction().endsWith(".push.no_clear_alarm")
                    && shadowOf(a.operation).getSavedIntent().getLongExtra("message_id", 0L) == messageId) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void noClearNotificationIsReshownByItsAlarmWithoutTheNoClearFlag() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 7001L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Stay").setContent("Here").setNotifyId(121).setNoClearTime(30)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP));
        await(() -> system.find("com.example.a", 121) != null);
        Notification first = system.find("com.example.a", 121).notification;
        assertEquals(Notification.FLAG_NO_CLEAR, first.flags & Notification.FLAG_NO_CLEAR);

        // the system tells the listener it is posted and active: the listener sets the alarm
        StatusBarNotification sbn = new StatusBarNotification("com.example.a", "com.example.a", 121, null,
                Process.myUid(), 0, first, UserHandle.of(0), null, System.currentTimeMillis());
        shadowOf(NotificationListener.getInstance()).addActiveNotification(sbn);
        NotificationListener.getInstance().onNotificationPosted(sbn);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        await(() -> noClearAlarm(alarms, 7001L) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = noClearAlarm(alarms, 7001L);
        assertEquals(30000L, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 2000L);

        system.posted.clear();
        alarm.operation.send();
        await(() -> system.find("com.example.a", 121) != null);
        assertEquals(0, system.find("com.example.a", 121).notification.flags & Notification.FLAG_NO_CLEAR);

        // with a cover picture whose hash is checked, the reshow loads the same picture again: its
        // own saved hash must not drop it as a repeat
        HttpServer server = NotificationStyleTest.servePicture(ctx, new ByteArrayOutputStream());
        try {
            push(ctx, "com.example.a", 7002L, 0x1000, MqttPublishPayload.NotificationInfo.newBuilder()
                    .setTitle("Stay").setContent("With a picture").setNotifyId(122).setNoClearTime(30)
                    .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                    .setCoverUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png"));
            await(() -> system.find("com.example.a", 122) != null);
            StatusBarNotification picture = new StatusBarNotification("com.example.a", "com.example.a", 122, null,
                    Process.myUid(), 0, system.find("com.example.a", 122).notification, UserHandle.of(0), null, System.currentTimeMillis());
            shadowOf(NotificationListener.getInstance()).addActiveNotification(picture);
            NotificationListener.getInstance().onNotificationPosted(picture);
            await(() -> noClearAlarm(alarms, 7002L) != null);

            system.posted.clear();
            noClearAlarm(alarms, 7002L).operation.send();
            await(() -> system.find("com.example.a", 122) != null);
        } finally {
            server.stop(0);
        }
        assertEquals(0, system.find("com.example.a", 122).notification.flags & Notification.FLAG_NO_CLEAR);
    }
}
