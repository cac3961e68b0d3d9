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

/** A cached address list past its attempt limit is replaced by the signed list from /ip. */
@RunWith(RobolectricTestRunner.class)
public class IpRefreshTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    /** The cached list failed more often than the limit allows; a start command asks /ip. */
    static void startWithFailedCachedList(Application app, LocalPushServer server) throws Exception {
        int dead;
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        IpsCacheManager.getInstance(app).setIps(Collections.singletonList("tcp://127.0.0.1:" + dead));
        PushPreferences.getInstance(app).putInt("com.vivo.push.ips_attempts", 7);
        Intent intent = new Intent().setPackage(app.getPackageName());
        intent.putExtra("command", 0);
        intent.putExtra("client_pkgname", app.getPackageName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> server.state.httpLog.stream().anyMatch(l -> l.startsWith("/ip ")), 15000);
    }

    @Test
    public void failedCachedListIsRefreshedFromIp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.registerAndConnect();
        startWithFailedCachedList(app, server);
        LocalPushServer.await(() -> IpsCacheManager.getInstance(app).getIps()[0].equals("tcp://127.0.0.1:" + server.state.mqttPort), 5000);
    }
}
