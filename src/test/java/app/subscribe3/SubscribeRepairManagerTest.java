package app.subscribe3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.cache.ServerConfigManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.backup.BackupManager;
import app.backup.CredentialBackupManager;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.command2.AppSubscribeCommand;
import stubserver.LocalPushServer;

/**
 * A subscription backed up only in credential-protected storage (backup.db under the CE data dir)
 * is restored into the device-protected backup at the first unlock, and leaves the CE copy.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRepairManagerTest {
    private static final String PKG = "com.example.client";

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void ceSubscriptionIsRestoredToDeAtFirstUnlock() throws Exception {
        LocalPushServer.bootEngine();
        Application app = RuntimeEnvironment.getApplication();
        ServerConfigManagerImpl.getInstance(app).addConfigs(Collections.singletonMap("NCCD", "1"));
        BackupManager de = BackupManager.getInstance();
        CredentialBackupManager ce = new CredentialBackupManager(app,
                DependencyManager.getInstance().getCoreSettings(), DependencyManager.getInstance().getPushCallback());
        SubscribeItem item = de.resolveSubscribeItem(PKG, new AppSubscribeCommand(true, "token", PKG, 0), 0);
        ce.addOrUpdateBackupApp(item);
        assertNull(de.getBackupByPkgName(PKG));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        LocalPushServer.await(() -> de.getBackupByPkgName(PKG) != null, 5000);
        LocalPushServer.await(() -> ce.getBackupByPkgName(PKG) == null, 5000);
        assertNotNull(de.getStoredBackupByPkgName(PKG));
    }
}
