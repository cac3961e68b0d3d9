package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.SystemClock;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import app.notification.TestNotificationService;

/** A message held by a delay strategy is released later through dispatchDelayed and shown. */
@RunWith(RobolectricTestRunner.class)
public class DelayedDispatchTest {
    private static final String PKG = "com.example.protected";

    private static byte[] notice(int notifyId, int protectionSeconds) {
        return MqttPublishPayload.NotificationInfo.newBuilder().setTitle("t" + notifyId).setContent("c")
                .setNotifyId(notifyId).setProtectionTime(protectionSeconds)
                .setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP).build().toByteArray();
    }

    /** Fires the alarms that are due, as the system's alarm service would. */
    private static void fireDueAlarms(Application ctx) throws InterruptedException {
        // The engine's own context holds the alarm service it armed.
        ShadowAlarmManager alarms = shadowOf(com.vivo.push.restructure.PushCoreController.getInstance()
                .getContext().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long now = elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
            }
        }
        EngineStart.settle();
    }

    @Test
    public void aFreeMessageInTheProtectionPeriodIsHeldThenShown() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application ctx = EngineStart.start();
        // Protection periods end at the server's daily deadline (22:30 by default); one past any
        // time of day keeps the run independent of when it starts.
        com.vivo.push.cache.ServerConfigManagerImpl.getInstance(ctx).addConfigs(Collections.singletonMap("MPPT", "48:00"));
        TestNotificationService system = TestNotificationService.install();
        EngineStart.install(ctx, PKG);
        EngineStart.register(PKG);
        // A shown message with a protection time starts the period.
        EngineStart.arrive(ctx, 5001L, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice(21, 60)).setAppType(1));
        assertTrue(EngineStart.await(() -> system.posted.values().stream().anyMatch(n -> n.id == 21)));
        assertTrue(EngineStart.await(() -> app.crypto.ProtectionPeriodManager.getInstance().isInProtectionPeriod()));
        // A free message (extend status bit 0x4000000) arriving inside it is held.
        EngineStart.arrive(ctx, 5002L, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice(22, 0))
                .setAppType(1).setExtendStatus(0x4000000));
        assertTrue(system.posted.values().stream().noneMatch(n -> n.id == 22));
        assertEquals(Collections.emptyList(), EngineStart.reports(ctx, 5002L));

        for (int i = 0; i < 12 && system.posted.values().stream().noneMatch(n -> n.id == 22); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            fireDueAlarms(ctx);
        }
        assertTrue(EngineStart.await(() -> system.posted.values().stream().anyMatch(n -> n.id == 22)));
    }
}
