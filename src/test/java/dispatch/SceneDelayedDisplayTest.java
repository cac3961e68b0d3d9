package dispatch;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IProcessObserver;
import android.content.Intent;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.core.proto.MqttPublishPayload.MessageInfo.MessageType;
import com.vivo.push.notice.AbeProcessObserver;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import app.crypto.ClockingManager;
import app.engine.CoreTaskScheduler;
import app.notification.TestNotificationService;
import app.observer.ProcessObserverManager;
import app.scene3.SceneNotifyManager;
import push.scene2.SceneMultipleManager;
import stubserver.LocalPushServer;

/** A message with display scenes is held until its scene holds (app left the foreground, headset plugged in), then shown. */
@RunWith(RobolectricTestRunner.class)
public class SceneDelayedDisplayTest {
    private static final String PKG = "com.example.scene";
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    /** The system's process observer reports an app's activity in front, as ActivityManager does. */
    private static void toFront(Application ctx, int uid, String pkg) throws Exception {
        shadowOf(ctx.getPackageManager()).setPackagesForUid(uid, pkg);
        IProcessObserver observer = ReflectionHelpers.getField(ProcessObserverManager.getInstance(), "mProcessStub");
        observer.onForegroundActivitiesChanged(uid, uid, true);
        LocalPushServer.await(() -> {
            shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
            return pkg.equals(AbeProcessObserver.getInstance().getCurrentForegroundPkgName());
        }, 20000);
    }

    /** Hands in notification notifyId for PKG with a display range around now, as the server sends it. */
    private static void arrive(Application ctx, long msgId, int notifyId, MqttPublishPayload.NotificationInfo.Builder notice) throws Exception {
        long now = System.currentTimeMillis();
        notice.setTitle("t").setContent("c").setNotifyId(notifyId).setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP)
                .setDisplayTimeRange(MqttPublishPayload.DisplayTimeRange.newBuilder().setStartTime(now - 60000).setEndTime(now + 7200000));
        EngineStart.arrive(ctx, msgId, EngineStart.info(PKG, MessageType.CUSTOMNOTIFICATION, notice.build().toByteArray()).setAppType(1));
    }

    /** Waits until the scene manager has armed a deadline job for a held message. */
    private static void awaitHeldBy(Class<?> manager) throws Exception {
        LocalPushServer.await(() -> {
            Map<Integer, Object> tasks = ReflectionHelpers.getField(ClockingManager.getInstance(), "mTasks");
            return tasks.values().stream().anyMatch(t -> t.getClass().getName().startsWith(manager.getName()));
        }, 20000);
    }

    /** Lets time pass until the held notification is shown after its delay. */
    private static void awaitShown(TestNotificationService system, int notifyId) throws Exception {
        LocalPushServer.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            return system.find(PKG, notifyId) != null;
        }, 20000);
    }

    @Test
    public void eachMessageIsHeldUntilItsSceneHoldsThenShown() throws Exception {
        Application ctx = EngineStart.start();
        server.registerAndConnect();
        TestNotificationService system = TestNotificationService.install();
        EngineStart.install(ctx, PKG);
        EngineStart.register(PKG);
        toFront(ctx, 10123, PKG);
        // Scene type 1 (app/scene3): shown while none of the targets is in front, 1 s after, within an hour.
        arrive(ctx, 6001L, 31, MqttPublishPayload.NotificationInfo.newBuilder().setDisplaySceneInfo(MqttPublishPayload.DisplaySceneInfo
                .newBuilder().setSceneType(1).addSceneTarget(PKG).setDelayTime(1).setDeadlineTime(3600)));
        awaitHeldBy(SceneNotifyManager.class);
        // Multiple scenes (push/scene2), type 0 with one condition: a headset connected (type 5, status 1).
        arrive(ctx, 6002L, 32, MqttPublishPayload.NotificationInfo.newBuilder().setSceneInfo(MqttPublishPayload.SceneInfo.newBuilder()
                .setSceneType(0).setDelayTime(1).setDeadlineTime(3600).setSceneAndSet(MqttPublishPayload.SceneAndSet.newBuilder()
                        .addDisplaySceneInfoV2(MqttPublishPayload.DisplaySceneInfoV2.newBuilder().setSceneTypeId(5).setSceneParam("{\"status\":1}")))));
        awaitHeldBy(SceneMultipleManager.class);
        assertNull(system.find(PKG, 31));
        assertNull(system.find(PKG, 32));

        toFront(ctx, 10124, "com.example.other");
        awaitShown(system, 31);
        assertNull(system.find(PKG, 32));

        ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        awaitShown(system, 32);
    }
}
