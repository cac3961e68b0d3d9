package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubserver.LocalPushServer;

/** A trace upload reaches /traceLog with its parameters; HTTP errors are retried up to the task's retry count (3). */
@RunWith(RobolectricTestRunner.class)
public class UploadTraceManagerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void uploadIsRetriedAfterHttpErrorsAndCarriesItsParameters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPushServer.bootEngine();
        server.state.httpFailures.set(2);
        List<Integer> results = new CopyOnWriteArrayList<>();
        UploadTraceManager.getInstance(app).upload(new MsgTraceInfo.Builder().setMsgId("42").setLog("arrived")
                .setClient("com.example.client").setType(1).build(), results::add);
        LocalPushServer.await(() -> !results.isEmpty(), 10000);
        List<String> calls = server.state.httpLog.stream().filter(l -> l.startsWith("/traceLog ")).collect(Collectors.toList());
        assertEquals(3, calls.size());
        assertTrue(calls.get(2), calls.get(2).contains("msgId=42") && calls.get(2).contains("log=arrived")
                && calls.get(2).contains("client=com.example.client") && calls.get(2).contains("type=1"));
        assertEquals(Integer.valueOf(0), results.get(0));
    }

    @Test
    public void uploadGivesUpAfterFourHttpErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPushServer.bootEngine();
        server.state.httpFailures.set(10);
        UploadTraceManager.getInstance(app).upload(new MsgTraceInfo.Builder().setMsgId("43").build(), null);
        LocalPushServer.await(() -> server.state.httpLog.stream().filter(l -> l.startsWith("/traceLog ")).count() >= 4, 10000);
        Thread.sleep(500);
        assertEquals(4, server.state.httpLog.stream().filter(l -> l.startsWith("/traceLog ")).count());
    }
}
