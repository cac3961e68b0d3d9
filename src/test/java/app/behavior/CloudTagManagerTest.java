package app.behavior;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.util2.PreferenceUtils;
import stubserver.LocalPushServer;

/**
 * The 8-hour repeating alarm fetches the cloud tags from /getUT into the preference; a second
 * alarm inside the fetch interval asks nothing. A package restart that took the app's alarms with
 * it arms the 8-hour alarm again.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTagManagerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void alarmFetchesTagsOncePerInterval() throws Exception {
        server.state.cloudTags = "tag_a,tag_b";
        LocalPushServer.bootEngine();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PushService.class, new Intent().setPackage(app.getPackageName())).create();
        CloudTagManager tags = CloudTagManager.getInstance();

        fireRepeatAlarm();
        LocalPushServer.await(() -> "tag_a,tag_b".equals(tags.getCloudTags())
                && PreferenceUtils.getInstance().getLong("vmic_cloud_tags_last_fetch_time", 0L) > 0L, 20000);
        fireRepeatAlarm();
        Thread.sleep(300);
        assertEquals(1, server.state.httpLog.stream().filter(l -> l.startsWith("/getUT ")).count());

        AlarmManager alarms = (AlarmManager) PushCoreController.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null) {
                alarms.cancel(alarm.operation);
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.fromParts("package", "com.example.other", null)));
        shadowOf(Looper.getMainLooper()).idle();
        fireRepeatAlarm();
    }

    private static void fireRepeatAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) PushCoreController.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
        LocalPushServer.await(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty(), 5000);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null
                    && String.valueOf(shadowOf(alarm.operation).getSavedIntent().getAction()).endsWith("EIGHT_HOUR_REPEAT_ALARM")) {
                alarm.operation.send();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no 8-hour alarm scheduled");
    }
}
