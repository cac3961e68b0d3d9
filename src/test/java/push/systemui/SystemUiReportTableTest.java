package push.systemui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Each SystemUI report that ReportManager forwards as a bundle becomes the track event that reads its keys. */
@RunWith(RobolectricTestRunner.class)
public class SystemUiReportTableTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Messenger messenger;

    @Before
    public void setUp() {
        TestNotificationService.startEngine(RuntimeEnvironment.getApplication());
        PushReportClient.getInstance().restartPush();
        ListenerRegistry.getInstance().getTrackEventCache().register((TrackEventVisitor) Proxy.newProxyInstance(
                TrackEventVisitor.class.getClassLoader(), new Class<?>[] {TrackEventVisitor.class},
                (p, m, a) -> {
                    if (m.getName().equals("visit")) events.add(a[0].getClass().getSimpleName());
                    return null;
                }));
        messenger = new Messenger(Robolectric.buildService(PushEngineService.class).create().get().onBind(null));
    }

    private void assertReported(int what, Bundle extras, String event) throws Exception {
        Message message = Message.obtain(null, what);
        message.obj = extras;
        messenger.send(message);
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.toString(), events.contains(event));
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
        assertReported(2, list(), "RemoveAllTrackEvent");
    }

    @Test
    public void batchBlockBecomesBatchBlockEvent() throws Exception {
        assertReported(6, list(), "BatchBlockTrackEvent");
    }

    @Test
    public void groupClickBecomesClickResultEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("app", "com.example.a");
        extras.putInt("click_result", 1);
        assertReported(11, extras, "ClickResultTrackEvent");
    }

    @Test
    public void switchBecomesPushSwitchEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("sw_st", "1");
        assertReported(14, extras, "PushSwitchEvent");
    }

    @Test
    public void dialogBecomesAppInfoEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("occa", "1");
        extras.putString("pkgname", "com.example.a");
        assertReported(15, extras, "AppInfoEvent");
    }

    @Test
    public void pullDownBecomesPullDownEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("down_direction", 1);
        assertReported(201, extras, "PullDownEvent");
    }

    @Test
    public void pullUpBecomesPullUpEvent() throws Exception {
        Bundle extras = new Bundle();
        extras.putLong("duration", 300L);
        assertReported(202, extras, "PullUpEvent");
    }
}
