package app.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.pushservice.core.notification.NotificationListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.notification.TestNotificationService;
import app.push.cache.LocalConfigCache;
import stubserver.LocalPushServer;

/**
 * Local notification control: the config the server hands out limits how long an app's own
 * notifications stay and lowers the app's channels.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationControlTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void blockedAppsOwnNotificationsAndChannelsAreLimited() throws Exception {
        // a push client app (it has the client receiver) that posts its own notifications; the
        // server turns local control on (checked every second) and blocks the app, its
        // notifications shown 1 s
        Application app = RuntimeEnvironment.getApplication();
        TestNotificationService.installApp(app, "com.example.a");
        ComponentName receiver = new ComponentName("com.example.a", "com.vivo.push.sdk.PushMessageReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.vivo.pushclient.action.RECEIVE"));
        server.state.localControl.put("com.example.a", "{\"code\":1,\"ver\":2,\"status\":1,\"ctr_map\":{\"ope_dura\":1}}");
        server.state.config.put("LNCN", "1");
        server.state.config.put("CLNG", "1");
        server.registerAndConnect();
        TestNotificationService system = TestNotificationService.install();
        // the config is fetched at once or when its alarm falls due; it reaches local control
        LocalPushServer.await(() -> ServerConfigManagerImpl.getInstance(app).isOpenLocalNotificationControl() || LocalPushServer.fireConfigAlarm(), 20000);
        LocalPushServer.await(() -> ReflectionHelpers.<Boolean>getField(LocalNotificationControlManager.getInstance(), "openLocalControl"), 20000);
        // the server's inner command 20 has the app fetch the local control of all its push apps
        LocalPushServer.innerCommand(8002L, 20, "");
        LocalPushServer.await(() -> LocalConfigCache.getInstance().getAppControlInfo("com.example.a") != null, 20000);

        // the system's listener sees the app's own notification (no push id) on the app's channel
        List<String> cancelled = new CopyOnWriteArrayList<>();
        NotificationListener listener = NotificationListener.getInstance();
        ReflectionHelpers.setField(NotificationListenerService.class, listener, "mNoMan", Proxy.newProxyInstance(
                INotificationManager.class.getClassLoader(), new Class<?>[] {INotificationManager.class}, (p, m, a) -> {
                    if (m.getName().equals("cancelNotificationsFromListener")) cancelled.addAll(Arrays.asList((String[]) a[1]));
                    return m.getReturnType() == boolean.class ? false : null;
                }));
        Notification own = new Notification.Builder(app, "news").setContentTitle("Own").build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.a", "com.example.a", 9, null,
                Process.myUid(), 0, own, UserHandle.of(0), null, System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        Context engine = com.vivo.push.restructure.PushCoreController.getInstance().getContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) engine.getSystemService(Context.ALARM_SERVICE));
        LocalPushServer.await(() -> checkAlarm(alarms) != null, 20000);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        checkAlarm(alarms).operation.send();
        LocalPushServer.await(() -> !cancelled.isEmpty(), 20000);
        assertEquals(Arrays.asList(sbn.getKey()), cancelled);

        // the app's channel, changed by the app, is lowered while the app is blocked
        NotificationChannel news = new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_HIGH);
        NotificationListener.getInstance().onNotificationChannelModified("com.example.a", UserHandle.of(0), news, 1);
        LocalPushServer.await(() -> system.channels.containsKey("com.example.a|news"), 20000);
        assertEquals(NotificationManager.IMPORTANCE_LOW, system.channels.get("com.example.a|news").getImportance());
    }

    /** The alarm of the timer's local control check. */
    private static ShadowAlarmManager.ScheduledAlarm checkAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // the timer's next task is the check, due within its gap of 1 s
            if (a.operation != null && "com.vivo.alarm.filter".equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && a.getTriggerAtMs() <= SystemClock.elapsedRealtime() + 1000) {
                return a;
            }
        }
        return null;
    }
}
