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

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.CoreTaskScheduler;
import app.notification.TestNotificationService;
import app.notifytrack.TrackEventVisitor;
import app.push.ListenerRegistry;
import app.push2.PushReportClient;

@RunWith(RobolectricTestRunner.class)
public class SystemUiCallbackTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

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
    }

    private static void send(Messenger messenger, int what, Bundle extras) throws Exception {
        Message message = Message.obtain(null, what);
        message.obj = extras;
        messenger.send(message);
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void systemUiClickAndSwipeReachTheTrackEvents() throws Exception {
        PushEngineService service = Robolectric.buildService(PushEngineService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(null));
        Bundle click = new Bundle();
        click.putString("app", "com.example.a");
        click.putLong("pushId", 1001L);
        click.putInt("notify_id", 77);
        click.putInt("sysUserId", 0);
        send(messenger, 12, click);
        await("NotificationClickTrackEvent");
        send(messenger, 3, click);
        await("SwipeRemoveTrackEvent");
    }
}
