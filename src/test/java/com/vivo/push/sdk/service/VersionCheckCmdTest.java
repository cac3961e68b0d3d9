package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.PushPreferences;
import stubserver.LocalPushServer;

/** A client app's first start of PushService runs the version check (2000), which picks this package to serve. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void startRunsTheVersionCheckThatChoosesThisPackage() throws Exception {
        LocalPushServer.bootEngine();
        apps.install("com.example.check", "1007", 0);
        apps.start("com.example.check", 0, new android.os.Bundle());
        LocalPushServer.await(() -> apps.app.getPackageName().equals(
                PushPreferences.getPreferences(apps.app).getString("com.vivo.push.cur_pkg")), 10000);
    }
}
