package app.clientlog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/**
 * The server's inner commands 14 (client key log) and 9 (a message's dispatch trace) upload to
 * /traceLog with the command message's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientKeyLogUploadTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private boolean uploaded(String... parts) {
        return server.state.httpLog.stream().anyMatch(l -> {
            if (!l.startsWith("/traceLog")) {
                return false;
            }
            for (String part : parts) {
                if (!l.contains(part)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void keyLogAndTraceCommandsUpload() throws Exception {
        server.registerAndConnect();
        LocalPushServer.innerCommand(9001L, 14, "");
        LocalPushServer.await(() -> uploaded("msgId=9001", "type=2", "deviceInfo"), 8000);

        LocalPushServer.innerCommand(9002L, 9, "9001");
        LocalPushServer.await(() -> uploaded("msgId=9001", "type=4", "msgTrace"), 8000);
    }
}
