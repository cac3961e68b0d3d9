package app.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/** A client app's bind (2002) and unbind (2003): SUBSCRIBE/UNSUBSCRIBE and their results back to the app. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeListenerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final Application app = RuntimeEnvironment.getApplication();

    private void command(int code) {
        Intent start = new Intent(app, PushService.class);
        start.putExtra("command", code);
        start.putExtra("client_pkgname", "com.example.client");
        start.putExtra("req_id", "r" + code);
        start.putExtra("app_id", "1001");
        start.putExtra("api_key", "key");
        start.putExtra("push_app_type", 0);
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
    }

    /** The next command the service started in the client app for the request, or null within timeoutMs. */
    private Intent replyTo(String reqId) throws Exception {
        Intent[] found = new Intent[1];
        LocalPushServer.await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.example.client".equals(i.getPackage()) && reqId.equals(i.getStringExtra("req_id"))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    @Test
    public void bindGetsRegIdAndUnbindUnsubscribes() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.client";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.client";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.vivo.push.app_id", "1001");
        info.applicationInfo.metaData.putString("com.vivo.push.api_key", "key");
        shadowOf(app.getPackageManager()).installPackage(info);
        // The client SDK's receiver for the service's commands.
        ComponentName receiver = new ComponentName("com.example.client", "com.example.client.PushReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.vivo.pushclient.action.RECEIVE"));
        server.registerAndConnect();

        command(2002);
        Intent bound = replyTo("r2002");
        String sent = server.state.mqttLog.stream().filter(l -> l.contains("app/1001=")).findFirst().get();
        assertEquals(sent.substring(sent.indexOf("app/1001=") + 9, sent.length() - 1), bound.getStringExtra("reg_id"));

        command(2003);
        replyTo("r2003");
        LocalPushServer.await(() -> server.mqttSaw("UNSUBSCRIBE app/1001 -> UNSUBACK"), 10000);
    }
}
