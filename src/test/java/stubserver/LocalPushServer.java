package stubserver;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowSystemProperties;

import app.request.RequestParams;

/**
 * Test rule: runs the stand-in push server (HTTP backend and long connection) on free 127.0.0.1
 * ports and points the app at it through the device properties RequestParams reads.
 */
public class LocalPushServer extends ExternalResource {
    public final ServerState state = new ServerState(0, 0);
    public final PushServerStub mqtt = new PushServerStub(state);
    private final HttpBackendStub http = new HttpBackendStub(state);

    @Override
    protected void before() throws Throwable {
        mqtt.start();
        http.start();
        String base = "http://127.0.0.1:" + state.httpPort;
        ShadowSystemProperties.override("com.vivo.push_p_key", base);
        ShadowSystemProperties.override("com.vivo.push_stp_key", base);
        RequestParams.onDomainChange();
    }

    @Override
    protected void after() {
        http.stop();
        try {
            mqtt.stop();
        } catch (java.io.IOException ignored) {
            // the sockets are closing anyway
        }
    }
}
