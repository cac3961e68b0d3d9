package app.crypto;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.LocalPushServer;

/** A network change reaches the running service's receiver, which hands a connect command to the core. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void connectivityChangeSendsPushStateCommandAfterTheRandomDelay() throws Exception {
        LocalPushServer.bootEngine();
        Robolectric.buildService(PushService.class, new Intent().setPackage(app.getPackageName())).create();
        LocalPushServer.await(() -> PushCoreController.getInstance().getPushServiceState() == PushCoreController.STATE_ALREADY_INITED, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        LocalPushServer.await(() -> logged("PushService", "\u53d1\u8d77\u8fde\u63a5\u8bf7\u6c42\u5ef6\u65f6"), 10000);
        assertFalse(logged("GlobalReceiverManager", "\u6267\u884c\u5f00\u59cb"));

        LocalPushServer.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return logged("GlobalReceiverManager", "\u6267\u884c\u5f00\u59cb") && logged("PushService", "[\u6307\u4ee4]PushStateInfo");
        }, 10000);
    }
}
