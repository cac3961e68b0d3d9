package app.deviceid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import app.push.DependencyManager;
import stubserver.LocalPushServer;

/**
 * After registration the device ids are saved; a changed one (here the Android id, bit 32) is
 * synced to /syncDeviceId on the next connection status check, and once synced it is not sent
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdSyncTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private long syncs() {
        return server.state.httpLog.stream().filter(l -> l.startsWith("/syncDeviceId")).count();
    }

    @Test
    public void changedIdIsSyncedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.registerAndConnect();
        BaseDeviceIdentifierChecker checker =
                (BaseDeviceIdentifierChecker) DependencyManager.getInstance().getMessageProvider();

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "f9-android-id-2");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        checker.onDelay(0);
        LocalPushServer.await(() -> syncs() == 1, 5000);
        assertEquals(1, server.state.httpLog.stream()
                .filter(l -> l.startsWith("/syncDeviceId") && l.contains("change=32")).count());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        checker.onDelay(0);
        Thread.sleep(300);
        assertEquals(1, syncs());
    }
}
