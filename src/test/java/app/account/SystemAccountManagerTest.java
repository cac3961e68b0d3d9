package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.settings.AccountCacheManager;
import stubserver.LocalPushServer;

/**
 * A system account added in the host binds its openid (SUBSCRIBE oid/<openid> at the stand-in);
 * removing it unbinds (UNSUBSCRIBE).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAccountManagerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void addedAccountIsBoundAndRemovedAccountUnbound() throws Exception {
        LocalPushServer.bootEngine();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setPackage(app.getPackageName()).putExtra("command", 1003)
                .putExtra("client_pkgname", app.getPackageName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> MqttPushConnection.getInstance(app).isConnected(), 10000);

        Account account = new Account("user", "BBKOnLineService");
        Bundle data = new Bundle();
        data.putString("openid", "openid42");
        AccountManager.get(app).addAccountExplicitly(account, "pw", data);
        LocalPushServer.await(() -> server.mqttSaw("oid/openid42="), 10000);
        LocalPushServer.await(() -> AccountCacheManager.getInstance(app).findAccount("openid42") != null, 5000);

        AccountManager.get(app).removeAccountExplicitly(account);
        LocalPushServer.await(() -> server.mqttSaw("UNSUBSCRIBE oid/openid42"), 10000);
    }
}
