package app.behavior;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.vivo.pushservice.core.external.PushEngineService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.engine.CoreTaskScheduler;
import app.push2.PushReportClient;
import stubserver.LocalPushServer;

/** A notification click reported by SystemUI is recorded as a behaviour feature the shield model reads. */
@RunWith(RobolectricTestRunner.class)
public class UserBehaviorFeatureCollectorTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void systemUiClickIsCounted() throws Exception {
        LocalPushServer.bootEngine();
        PushReportClient.getInstance().restartPush();
        Messenger systemUi = new Messenger(Robolectric.buildService(PushEngineService.class).create().get().onBind(null));
        Message message = Message.obtain(null, 12);
        Bundle extras = new Bundle();
        extras.putString("app", "com.example.client");
        extras.putLong("pushId", 1001L);
        extras.putInt("notify_id", 77);
        extras.putInt("sysUserId", 0);
        message.obj = extras;
        systemUi.send(message);
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();

        LocalPushServer.await(() -> UserBehaviorFeatureCollector.countVpushClickEventsInLastHour() == 1, 5000);
        assertEquals(1, UserBehaviorFeatureCollector.countVpushClickEventsInLastDay());
    }
}
