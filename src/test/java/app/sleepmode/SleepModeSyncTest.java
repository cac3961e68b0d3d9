package app.sleepmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.DependencyManager;
import stubserver.LocalPushServer;

/** Entering sleep mode (system setting pem_in_sleepmode) is synced to the server on dev_sync/dev_sync. */
@RunWith(RobolectricTestRunner.class)
public class SleepModeSyncTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void enteringSleepModeIsSyncedAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "night_earthquake_warning_enable", 1);
        server.registerAndConnect();
        Uri uri = Settings.System.getUriFor("pem_in_sleepmode");
        // The engine's start watches the setting from its pool thread.
        LocalPushServer.await(() -> !shadowOf(app.getContentResolver()).getContentObservers(uri).isEmpty(), 20000);
        // The settings provider notifies the observers of the change.
        Settings.System.putInt(app.getContentResolver(), "pem_in_sleepmode", 1);
        LocalPushServer.await(() -> server.mqttSaw("dev_sync/dev_sync")
                && DependencyManager.getInstance().getPrefs().isSleepModeSyncServerSuccess(), 20000);
    }
}
