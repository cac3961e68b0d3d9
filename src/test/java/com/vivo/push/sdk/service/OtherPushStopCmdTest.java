package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** The version check at PushService's start sends stop service (2008) to the running service of another push package. */
@RunWith(RobolectricTestRunner.class)
public class OtherPushStopCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void startStopsTheOtherRunningPushService() throws Exception {
        apps.installOtherPushService("com.example.corepush", 10077, true);
        LocalPushServer.bootEngine();
        apps.install("com.example.client", "1030", 0);
        apps.start("com.example.client", 0, new android.os.Bundle());
        Intent stop = apps.awaitCommand("com.example.corepush", 2008);
        assertEquals("com.vivo.push.sdk.service.PushService", stop.getComponent().getClassName());
        assertEquals("com.example.corepush", stop.getStringExtra("package_name"));
    }
}
