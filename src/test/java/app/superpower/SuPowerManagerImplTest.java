package app.superpower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalPushServer;

/**
 * Entering super power save (the system's broadcast) uploads the app list on dev_sync/dev_sync
 * over the long connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SuPowerManagerImplTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void enteringPowerSaveUploadsTheAppList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo powerSave = new PackageInfo();
        powerSave.packageName = "com.bbk.SuperPowerSave";
        powerSave.applicationInfo = new ApplicationInfo();
        powerSave.applicationInfo.packageName = powerSave.packageName;
        powerSave.applicationInfo.metaData = new Bundle();
        powerSave.applicationInfo.metaData.putString("powersave.support.suggest.version", "1");
        shadowOf(app.getPackageManager()).installPackage(powerSave);
        Settings.Secure.putString(app.getContentResolver(), "sps_launcher_apps", "com.example.client");
        LocalPushServer.bootEngine();
        Intent intent = new Intent().setPackage(app.getPackageName()).putExtra("command", 1003)
                .putExtra("client_pkgname", app.getPackageName());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> MqttPushConnection.getInstance(app).isConnected(), 10000);

        app.sendBroadcast(new Intent("intent.action.super_power_save_send").putExtra("sps_action", "entered"));
        LocalPushServer.await(() -> server.mqttSaw("dev_sync/dev_sync"), 10000);
    }
}
