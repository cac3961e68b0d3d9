package app.request;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        IpRefreshTest.startWithFailedCachedList(app, server);
        // Refused: instead of saving the list, the app registers anew for fresh credentials.
        LocalPushServer.await(() -> {
            java.util.List<String> log = server.state.httpLog;
            int ip = log.indexOf(log.stream().filter(l -> l.startsWith("/ip ")).findFirst().get());
            return log.subList(ip, log.size()).stream().anyMatch(l -> l.startsWith("/reg "));
        }, 10000);
    }
}
