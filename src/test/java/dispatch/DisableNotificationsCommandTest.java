package dispatch;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notification.TestNotificationService;
import stubserver.LocalPushServer;

/** Server command 19: the server switches one app's notifications off. */
@RunWith(RobolectricTestRunner.class)
public class DisableNotificationsCommandTest {
    private static final String PKG = "com.example.client";

    @Test
    public void commandSwitchesTheAppsNotificationsOff() throws Exception {
        // The system's notification service is in place before the engine starts and looks it up.
        TestNotificationService system = TestNotificationService.install();
        Application ctx = EngineStart.start();
        EngineStart.install(ctx, PKG);
        EngineStart.command(ctx, 9401L, "com.vivo.pushservice", 19, "{\"pkg\":\"" + PKG + "\"}");
        LocalPushServer.await(() -> system.disabled.contains(PKG), 20000);
    }
}
