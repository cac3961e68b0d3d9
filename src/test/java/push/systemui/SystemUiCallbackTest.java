package push.systemui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.vivo.pushservice.core.external.PushEngineService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;
import app.notification.TestNotificationService;
import app.notifytrack.TrackEventVisitor;
import app.push.ListenerRegistry;
import app.push2.PushReportClient;

/**
 * SystemUI's messages to PushEngineService become track events; each report that ReportManager
 * forwards as a bundle becomes the track event that reads its keys.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUiCallbackTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Messenger messenger;

    @Before
    public void setUp() {
        Application ctx = RuntimeEnvironment.getApplication();
        TestNotificationService.startEngine(ctx);
        // the report listeners are registered once the connection is up (ConnectBusinessListener)
        PushReportClient.getInstance().restartPush();
        ListenerRegistry.getInstance().getTrackEventCache().register((TrackEventVisitor) Proxy.newProxyInstance(
                TrackEventVisitor.class.getClassLoader(), new Class<?>[] {TrackEventVisitor.class},
                (p, m, a) -> {
                    if (m.getName().equals("visit")) events.add(a[0].getClass().getSimpleName());
                    return null;
                }));
        messenger = new Messenger(Robolectric.buildService(PushEngineService.class).create().get().onBind(null));
    }

    private void send(int what, Bundle extras) throws Exception {
        Message message = Message.obtain(null, what);
        message.obj = extras;
        messenger.send(message);
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /** A bundle of SystemUI's keys and their String, int, long or bundle-list values. */
    @SuppressWarnings("unchecked")
    private static Bundle extras(Object... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) extras.putInt(key, (Integer) value);
            else if (value instanceof Long) extras.putLong(key, (Long) value);
            else if (value instanceof ArrayList) extras.putParcelableArrayList(key, (ArrayList<Bundle>) value);
            else extras.putString(key, (String) value);
        }
        return extras;
    }

    private static Bundle list() {
        return extras("bundle_list_for_vpush", new ArrayList<>(List.of(extras("pushId", 1001L, "package", "com.example.a"))));
    }

    @Test
    public void systemUiMessagesBecomeTheirTrackEvents() throws Exception {
        Bundle click = extras("app", "com.example.a", "pushId", 1001L, "notify_id", 77, "sysUserId", 0);
        Object[][] cases = {
                {12, click, "NotificationClickTrackEvent"},
                {3, click, "SwipeRemoveTrackEvent"},
                {2, list(), "RemoveAllTrackEvent"},
                {6, list(), "BatchBlockTrackEvent"},
                {11, extras("app", "com.example.a", "click_result", 1), "ClickResultTrackEvent"},
                {14, extras("sw_st", "1"), "PushSwitchEvent"},
                {15, extras("occa", "1", "pkgname", "com.example.a"), "AppInfoEvent"},
                {201, extras("down_direction", 1), "PullDownEvent"},
                {202, extras("duration", 300L), "PullUpEvent"},
        };
        for (Object[] c : cases) {
            events.clear();
            send((Integer) c[0], (Bundle) c[1]);
            await((String) c[2]);
        }
    }

    /** A click that SystemUI sends before the engine is ready is queued, then reported on the drain. */
    @Test
    public void clickQueuedBeforeEngineReadyIsReportedOnDrain() throws Exception {
        AtomicBoolean ready = ReflectionHelpers.getStaticField(PushEngineCoreManager.class, "engineReady");
        ready.set(false);
        send(12, extras("app", "com.example.a", "pushId", 1001L, "notify_id", 77, "sysUserId", 0));
        ready.set(true);
        SystemUiCallback.getInstance().drainPendingMessages();
        await("NotificationClickTrackEvent");
    }
}
