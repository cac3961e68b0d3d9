package app.heartbeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.LocalPushServer;

/** The heartbeat alarm sends PINGREQ; a PINGREQ left unanswered ends the connection and the retry path reconnects. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPingSenderTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    /** Fires the clock's pending alarm (its earliest task, the ping), as the phone's alarm service would when it falls due. */
    private static void fireNextAlarm() {
        // The alarm manager of the context the clock was registered with.
        AlarmManager manager = org.robolectric.util.ReflectionHelpers.getField(app.crypto.ClockingManager.getInstance(), "mAlarmManager");
        ShadowAlarmManager alarms = shadowOf(manager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null
                    && "com.vivo.push.ClockingManager.common".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                try {
                    alarm.operation.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
    }

    @Test
    public void pingIsAnsweredAndAMissedPongLeadsToReconnect() throws Exception {
        server.state.config.put("RTI", "1~-0~1");
        server.registerAndConnect();
        LocalPushServer.await(() -> {
            fireNextAlarm();
            return server.mqttSaw("PINGREQ -> PINGRESP");
        }, 10000);

        server.state.answerPings = false;
        LocalPushServer.await(() -> {
            fireNextAlarm();
            return server.mqttSaw("PINGREQ unanswered") && server.mqttCount("CONNACK signed") >= 2;
        }, 30000);
    }
}
