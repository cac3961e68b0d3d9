package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** A stop service command (2008) that reaches this service stops the push service of the package it names. */
@RunWith(RobolectricTestRunner.class)
public class StopServiceCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void stopCommandStartsTheNamedPushServiceWithTheStopFlag() throws Exception {
        LocalPushServer.bootEngine();
        Bundle extras = new Bundle();
        extras.putString("package_name", "com.example.corepush");
        apps.start(apps.app.getPackageName(), 2008, extras);
        Intent stop = apps.awaitCommand("com.example.corepush", -1);
        assertEquals("com.vivo.push.sdk.service.PushService", stop.getComponent().getClassName());
        assertEquals(1, stop.getIntExtra("extra_stop_service_flag", -1));
    }
}
