package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.vms.IPCInvoke;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** The bind path (IPCInvoke) takes a request only when client_pkgname is one of the caller's packages. */
@RunWith(RobolectricTestRunner.class)
public class BindCallerCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    @Test
    public void boundCallIsRefusedWhenClientPkgnameIsNotTheCallers() throws Exception {
        apps.install("com.example.caller", null, 10123);
        apps.install("com.example.other", null, 10124);
        IPCInvoke binder = IPCInvoke.Stub.asInterface(
                Robolectric.buildService(PushService.class).create().get().onBind(new Intent()));
        org.robolectric.shadows.ShadowBinder.setCallingUid(10123);
        Bundle forged = new Bundle();
        forged.putInt("command", 2002);
        forged.putString("client_pkgname", "com.example.other");
        forged.putString("req_id", "forged");
        binder.asyncCall(forged, null);
        Bundle own = new Bundle(forged);
        own.putString("client_pkgname", "com.example.caller");
        own.putString("req_id", "own");
        binder.asyncCall(own, null);
        assertEquals("own", apps.awaitCommand("com.example.caller", 3).getStringExtra("req_id"));
        for (Intent i : apps.sent) {
            assertFalse("com.example.other".equals(i.getPackage()));
        }
    }
}
