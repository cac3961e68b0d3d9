package com.vivo.push.sdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.LocalPushServer;

/** A subscribed app replaced by a build without the push SDK (1008) is unsubscribed and recorded as a replace. */
@RunWith(RobolectricTestRunner.class)
public class PackageReplacedCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void replacingASubscribedAppWithoutTheSdkUnsubscribesIt() throws Exception {
        server.registerAndConnect();
        apps.install("com.example.upd", "1008", 0);
        apps.start("com.example.upd", 2002, ClientApps.request("r"));
        apps.awaitCommand("com.example.upd", 3);
        LocalPushServer.await(() -> server.mqttSaw("app/1008"), 5000);

        shadowOf(apps.app.getPackageManager()).removePackage("com.example.upd");
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.upd";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = "com.example.upd";
        shadowOf(apps.app.getPackageManager()).installPackage(bare);
        apps.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.upd"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        LocalPushServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.mqttSaw("UNSUBSCRIBE app/1008");
        }, 20000);
        // The update is recorded as a replace (3).
        ClientApps.awaitRecordedInstall("com.example.upd", 3);
    }
}
