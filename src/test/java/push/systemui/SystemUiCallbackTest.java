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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.CoreTaskScheduler;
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
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void systemUiClickAndSwipeReachTheTrackEvents() throws Exception {
        Bundle click = new Bundle();
        click.putString("app", "com.example.a");
        click.putLong("pushId", 1001L);
        click.putInt("notify_id", 77);
        click.putInt("sysUserId", 0);
        send(12, click);
        await("NotificationClickTrackEvent");
        send(3, click);
        await("SwipeRemoveTrackEvent");
    }

    private static Bundle list() {
        Bundle item = new Bundle();
        item.putLong("pushId", 1001L);
        item.putString("package", "com.example.a");
        ArrayList<Bundle> items = new ArrayList<>();
        items.add(item);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("bundle_list_for_vpush", items);
        return extras;
    }

    @Test
    public void removeAllBecomesRemoveAllEvent() throws Exception {
        send(2, list());
        await("RemoveAllTrackEvent");
    }

    @Test
    public void batchBlockBecomesBatchBlockEvent() throws Exception {
        send(6, list());
        await("BatchBlockTrackEvent");
    }

    @Test
    public void groupClickBecomesClickResultEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("app", "com.example.a");
        extras.putInt("click_result", 1);
        send(11, extras);
        await("ClickResultTrackEvent");
    }

    @Test
    public void switchBecomesPushSwitchEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("sw_st", "1");
        send(14, extras);
        await("PushSwitchEvent");
    }

    @Test
    public void dialogBecomesAppInfoEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("occa", "1");
        extras.putString("pkgname", "com.example.a");
        send(15, extras);
        await("AppInfoEvent");
    }

    @Test
    public void pullDownBecomesPullDownEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("down_direction", 1);
        send(201, extras);
        await("PullDownEvent");
    }

    @Test
    public void pullUpBecomesPullUpEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putLong("duration", 300L);
        send(202, extras);
        await("PullUpEvent");
    }
}
