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

import stubserver.LocalPushServer;

/** extra_stop_service_flag stops the push service only for this app's own caller. */
@RunWith(RobolectricTestRunner.class)
public class StopFlagCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();
    private final Application app = apps.app;

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    @Test
    public void stopServiceFlagStopsOnlyForOwnCaller() throws Exception {
        apps.install("com.example.stranger", null, 10123);
        push.manager.PushServiceInitManager init = push.manager.PushServiceInitManager.getInstance();
        Intent stop = new Intent().setPackage(app.getPackageName()).putExtra("extra_stop_service_flag", 1);
        org.robolectric.android.controller.ServiceController<PushService> service =
                Robolectric.buildService(PushService.class, stop).create();
        LocalPushServer.await(() -> !init.isServiceStopped(), 5000);
        org.robolectric.shadows.ShadowBinder.setCallingUid(10123);
        service.startCommand(0, 1);
        Thread.sleep(300);
        assertFalse(init.isServiceStopped());
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.myUid());
        service.startCommand(0, 2);
        LocalPushServer.await(init::isServiceStopped, 5000);
    }
}
