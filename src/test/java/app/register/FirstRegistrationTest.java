package app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.settings.IpsCacheManager;
import stubserver.LocalPushServer;

/** Command 1003 on a fresh install: /reg, the IP list it returns, then the signed MQTT connect. */
@RunWith(RobolectricTestRunner.class)
public class FirstRegistrationTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void registerSavesIpsAndConnectsWithSignedConnAck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.registerAndConnect();
        assertTrue(server.state.httpLog.get(0).startsWith("/reg"));
        assertEquals("tcp://127.0.0.1:" + server.state.mqttPort, IpsCacheManager.getInstance(app).getIps()[0]);
        assertEquals(1, server.mqttCount("CONNACK signed"));
    }
}
