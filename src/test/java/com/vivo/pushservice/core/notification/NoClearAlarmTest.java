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

import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.notification.TestNotificationService;

/** A no-clear notification is posted sticky; its alarm re-posts it as an ordinary one. */
@RunWith(RobolectricTestRunner.class)
public class NoClearAlarmTest {

    private static ShadowAlarmManager.ScheduledAlarm noClearAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getAction().endsWith(".push.no_clear_alarm")) {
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
        await(() -> noClearAlarm(alarms) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = noClearAlarm(alarms);
        assertEquals(30000L, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime(), 2000L);

        system.posted.clear();
        alarm.operation.send();
        await(() -> system.find("com.example.a", 121) != null);
        assertEquals(0, system.find("com.example.a", 121).notification.flags & Notification.FLAG_NO_CLEAR);
    }
}
