package app.report6;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.analytics.VivoTracker;
import com.vivo.push.sdk.service.PushService;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/**
 * A client app's report (command 2013) of a type with an offline event code goes to the analytics
 * tracker; a type with none goes over HTTP to /push.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientReportRoutingTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private HashMap<String, String> charge(String messageId) {
        HashMap<String, String> charge = new HashMap<>();
        charge.put("messageID", messageId);
        return charge;
    }

    @Test
    public void offlineTypeGoesToTrackerOtherTypeOverHttp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPushServer.bootEngine();
        Robolectric.buildService(PushService.class).create();

        ReportDiagnosis.getInstance().report(app, "com.example.client", 0, 1000, charge("5101"));
        LocalPushServer.await(() -> VivoTracker.EVENTS.stream().anyMatch(e ->
                "00021|050".equals(e.getEventId()) && "5101".equals(e.getParams().get("messageID"))), 5000);

        ReportDiagnosis.getInstance().report(app, "com.example.client", 0, 99001, charge("5102"));
        LocalPushServer.await(() -> server.state.httpLog.stream().anyMatch(l ->
                l.startsWith("/push ") && l.contains("stype=99001") && l.contains("messageID=5102")), 5000);
        assertTrue(VivoTracker.EVENTS.stream().noneMatch(e -> "5102".equals(e.getParams().get("messageID"))));
    }
}
