package app.connect;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;

import stubserver.LocalPushServer;

/** A CONNACK whose signature was not made with the key /reg handed out is refused (3290) and retried. */
@RunWith(RobolectricTestRunner.class)
public class ConnAckSignatureTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void connAckSignedWithAnotherKeyIsRefusedAndRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.state.connAckKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        server.state.config.put("RTI", "1~-0~1");
        LocalPushServer.bootEngine();
        Intent intent = new Intent().setPackage(app.getPackageName());
        intent.putExtra("command", 1003);
        intent.putExtra("client_pkgname", app.getPackageName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> server.mqttCount("CONNACK signed") >= 2, 20000);
        assertFalse(server.mqttSaw("SUBSCRIBE"));
    }
}
