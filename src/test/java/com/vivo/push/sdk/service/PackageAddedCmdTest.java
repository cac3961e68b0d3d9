package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import com.vivo.push.IPushInterface;

import push.subscription.PushSubscriptionManager;

import stubserver.LocalPushServer;

/** A push package installed (1006) makes the service stop the other running push services that are not the best, and is recorded as installed. */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void installingAPushPackageStopsTheOtherRunningPushService() throws Exception {
        // Its process lives but its service is not running yet, so the version check stops nothing.
        apps.installOtherPushService("com.example.corepush", 10077, false);
        // Connected: the version check has run and the core thread is idle.
        server.registerAndConnect();

        apps.setPushServiceRunning("com.example.corepush");
        apps.installOtherPushService("com.example.newpush", 10078, false);
        apps.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newpush"))
                .putExtra(Intent.EXTRA_UID, 10078));
        Intent[] stop = new Intent[1];
        LocalPushServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Intent i; (i = shadowOf(apps.app).getNextStartedService()) != null; ) {
                if ("com.example.corepush".equals(i.getPackage()) && i.getIntExtra("command", -1) == 2008) {
                    stop[0] = i;
                }
            }
            return stop[0] != null;
        }, 30000);
        assertEquals("com.example.corepush", stop[0].getStringExtra("package_name"));
        // The fresh install is recorded as an install (1), not as a replace (3).
        IPushInterface.AppIdentity added = new IPushInterface.AppIdentity("com.example.newpush", 0);
        LocalPushServer.await(() -> PushSubscriptionManager.getInstance().getSubscription(added) != null, 5000);
        assertEquals(1, PushSubscriptionManager.getInstance().getSubscription(added).getInstall());
    }
}
