package dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.SystemClock;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPayload;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import app.shield.AppShieldBuildStrategy;
import app.shield.AppShieldInfo;
import app.timer.TimerManager;
import stubserver.LocalPushServer;

/** With the server's shield report switch on, a successful heartbeat at the sync step sends the shield sync request. */
@RunWith(RobolectricTestRunner.class)
public class AppShieldSyncTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    /** Lets the time of the timer's armed alarm pass and fires it, as the phone's alarm service does. */
    private static void fireTimerAlarm(Application ctx) {
        // The timer's own alarm service (it holds a context of its own).
        AlarmManager manager = ReflectionHelpers.getField(TimerManager.getAlarmTimer(ctx), "alarmManager");
        ShadowAlarmManager alarms = shadowOf(manager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && "com.vivo.alarm.filter".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                long wait = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
                if (wait > 0) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
                }
                alarms.fireAlarm(alarm);
                return;
            }
        }
    }

    @Test
    public void heartbeatAtTheSyncStepSendsTheShieldRequest() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        server.state.config.put("OASOR", "1");
        server.state.config.put("SSSS", "1");
        server.registerAndConnect();
        // The server has the app fetch its config now (the start's own fetch may be put off past a peak hour).
        EngineStart.command(ctx, 9301L, "com.vivo.pushservice", 3, "");
        LocalPushServer.await(() -> "1".equals(ServerConfigManagerImpl.getInstance(ctx).getValueByKey("OASOR")), 20000);
        long[] fired = {0};
        LocalPushServer.await(() -> {
            // One heartbeat at a time: its answer and the next one's scheduling come back within a few seconds.
            if (System.currentTimeMillis() - fired[0] > 3000) {
                fireTimerAlarm(ctx);
                fired[0] = System.currentTimeMillis();
            }
            return server.mqttSaw("SUBACK [app_shield/app_shield=");
        }, 60000);
    }

    @Test
    public void theRequestOfOneUserCarriesNoEntryOfAnother() throws Exception {
        LocalPushServer.bootEngine();
        MqttPayload.SubscribeTopic topic = new AppShieldBuildStrategy(Arrays.asList(new AppShieldInfo("com.example.own", 0, 1, 2, 1),
                new AppShieldInfo("com.example.clone", 999, 2, 2, 1)), 0, 2).buildPayload().getTopics(0);
        assertEquals(1, topic.getAppshieldCount());
        assertEquals("com.example.own", topic.getAppshield(0).getAppPkgname());
    }
}
