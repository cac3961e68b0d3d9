package app.request;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.PushPreferences;
import stubserver.LocalPushServer;

/** Command 2009 after the refresh interval: its alarm fetches /cfg and the new server key is read. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void updateCommandAndItsAlarmLoadTheChangedConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.registerAndConnect();
        server.state.config.put("KART", "3");
        // Once the first refresh is recorded (or put off to its alarm, which then runs), make it a day and more ago.
        PushPreferences prefs = LocalPushServer.awaitConfigRefresh(5000);
        prefs.putLong(LocalPushServer.LAST_REFRESH, 0);
        int before = (int) server.state.httpLog.stream().filter(l -> l.startsWith("/cfg ")).count();
        Intent intent = new Intent().setPackage(app.getPackageName());
        intent.putExtra("command", 2009);
        intent.putExtra("client_pkgname", app.getPackageName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> {
            LocalPushServer.fireConfigAlarm();
            return server.state.httpLog.stream().filter(l -> l.startsWith("/cfg ")).count() > before;
        }, 15000);
        LocalPushServer.await(() -> "3".equals(ServerConfigManagerImpl.getInstance(app).getValueByKey("KART")), 5000);
    }
}
