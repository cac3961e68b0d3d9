package app.request;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;

import app.push.settings.IpsCacheManager;
import app.util2.PushPreferences;
import stubserver.LocalPushServer;

/** An /ip answer whose signature does not match its list is refused: nothing saved, the app registers anew. */
@RunWith(RobolectricTestRunner.class)
public class IpSignatureTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void tamperedIpListIsNotSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.registerAndConnect();
        server.state.tamperIpSignature = true;
        int dead;
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        // The cached list failed more often than the limit allows.
        IpsCacheManager.getInstance(app).setIps(Collections.singletonList("tcp://127.0.0.1:" + dead));
        PushPreferences.getInstance(app).putInt("com.vivo.push.ips_attempts", 7);
        Intent intent = new Intent().setPackage(app.getPackageName());
        intent.putExtra("command", 0);
        intent.putExtra("client_pkgname", app.getPackageName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> server.state.httpLog.stream().anyMatch(l -> l.startsWith("/ip ")), 15000);
        // Refused: instead of saving the list, the app registers anew for fresh credentials.
        LocalPushServer.await(() -> {
            java.util.List<String> log = server.state.httpLog;
            int ip = log.indexOf(log.stream().filter(l -> l.startsWith("/ip ")).findFirst().get());
            return log.subList(ip, log.size()).stream().anyMatch(l -> l.startsWith("/reg "));
        }, 10000);
    }
}
