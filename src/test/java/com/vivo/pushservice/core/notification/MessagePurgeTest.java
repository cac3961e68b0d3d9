package com.vivo.pushservice.core.notification;

import static app.notification.TestNotificationService.await;
import static app.notification.TestNotificationService.installApp;
import static app.notification.TestNotificationService.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.push.core.proto.MqttPublishPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.engine.CoreTaskScheduler;
import app.notification.TestNotificationService;

/** The public alarm's tick purges notification rows older than 30 days. */
@RunWith(RobolectricTestRunner.class)
public class MessagePurgeTest {

    @Test
    public void rowsOlderThanThirtyDaysArePurgedOnTheAlarmTick() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService system = TestNotificationService.startEngine(ctx);
        installApp(ctx, "com.example.a");
        push(ctx, "com.example.a", 6001L, MqttPublishPayload.NotificationInfo.newBuilder()
                .setTitle("Old").setContent("message").setNotifyId(121)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP));
        await(() -> system.find("com.example.a", 121) != null);
        assertEquals(6001L, FakeNotificationManager.getInstance().findMessageIdByNotifyId(121, 0, "com.example.a"));

        // the row was shown 31 days ago, and the alarm's 8 hours have passed
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("PushMessage.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            ContentValues old = new ContentValues();
            old.put("showTime", System.currentTimeMillis() - Duration.ofDays(31).toMillis());
            db.update("notification", old, "messageId=?", new String[] {"6001"});
        }
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idleFor(Duration.ofHours(9));
        ctx.sendBroadcast(new Intent("vivo.push.public_alarm"));
        await(() -> {
            shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
            return FakeNotificationManager.getInstance().findMessageIdByNotifyId(121, 0, "com.example.a") == -1L;
        });
    }
}
