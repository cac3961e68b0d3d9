package dispatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.vivo.push.cache.ServerConfigManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/** Server commands whose effect is a new request to the server: request config (3), session refresh (4). */
@RunWith(RobolectricTestRunner.class)
public class InnerServerCommandTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private long requests(String path) {
        return server.state.httpLog.stream().filter(l -> l.startsWith(path + " ")).count();
    }

    @Test
    public void requestConfigAndSessionRefreshAskTheServerAgain() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        server.registerAndConnect();
        server.state.config.put("innerCmdKey", "7");
        long cfg = requests("/cfg");
        EngineStart.command(ctx, 9101L, "com.vivo.pushservice", 3, "");
        LocalPushServer.await(() -> requests("/cfg") > cfg
                && "7".equals(ServerConfigManagerImpl.getInstance(ctx).getValueByKey("innerCmdKey")), 20000);
        long reg = requests("/reg");
        EngineStart.command(ctx, 9102L, "com.vivo.pushservice", 4, "");
        LocalPushServer.await(() -> requests("/reg") > reg, 20000);
        assertEquals("7", ServerConfigManagerImpl.getInstance(ctx).getValueByKey("innerCmdKey"));
    }
}
