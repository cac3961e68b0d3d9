package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** An app whose request lacks its app id is refused before the server, with 10001. */
@RunWith(RobolectricTestRunner.class)
public class AppRefusedCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    @Test
    public void appWithoutAppIdIsRefusedLocallyWith10001() throws Exception {
        apps.install("com.example.noid", null, 0);
        apps.start("com.example.noid", 2002, ClientApps.request("rn"));
        Intent reply = apps.awaitCommand("com.example.noid", 3);
        assertEquals(10001, reply.getIntExtra("status_msg_code", -1));
        assertFalse(server.mqttSaw("SUBSCRIBE"));
    }
}
