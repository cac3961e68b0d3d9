package com.vivo.push.sdk.service;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util2.Logger2;
import stubserver.LocalPushServer;

/** Upstage commands (push mode here) run only through UpstageService, and only on a debug device. */
@RunWith(RobolectricTestRunner.class)
public class UpstageCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();
    private final Application app = apps.app;

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    @Test
    public void pushModeRunsOnlyThroughUpstageServiceOnADebugDevice() throws Exception {
        apps.install("com.example.tool", null, 10130);
        org.robolectric.shadows.ShadowBinder.setCallingUid(10130);
        Logger2.setDebugMode(false);
        Intent mode = new Intent().setPackage(app.getPackageName())
                .putExtra("command", 2011).putExtra("client_pkgname", "com.example.tool")
                .putExtra("com.bbk.push.ikey.MODE_TYPE", 1);
        Robolectric.buildService(PushService.class, mode).create().startCommand(0, 1);
        org.robolectric.shadows.ShadowBuild.setType("user");
        Robolectric.buildService(UpstageService.class, mode).create().startCommand(0, 1);
        Thread.sleep(300);
        assertFalse(Logger2.isDebugMode());

        org.robolectric.shadows.ShadowBuild.setType("userdebug");
        Robolectric.buildService(UpstageService.class, mode).create().startCommand(0, 2);
        try {
            LocalPushServer.await(Logger2::isDebugMode, 5000);
        } finally {
            Logger2.setDebugMode(false);
        }
    }
}
