package app.report6;

import static org.junit.Assert.assertFalse;

import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/**
 * A message event whose send fails (no long connection) stays in statmsg.db with its failures
 * counted and is sent again; the code sets no retry limit, only expiry ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineReportRetryTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void failedSendIsKeptCountedAndRetried() throws Exception {
        server.mqtt.stop();
        LocalPushServer.bootEngine();
        Robolectric.buildService(PushService.class).create();

        OnlineReportTest.click("m78");
        LocalPushServer.await(() -> OnlineReportTest.after100ms(() -> OnlineReportTest.storedFailCount("m78") >= 2), 20000);
        assertFalse(server.mqttSaw("msg_evt/m78"));
    }
}
