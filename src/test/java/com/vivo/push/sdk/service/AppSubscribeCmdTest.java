package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** Client apps registering (2002) and unregistering (2003) over the live connection to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppSubscribeCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Before
    public void connect() throws Exception {
        server.registerAndConnect();
    }

    @Test
    public void registerGivesEachAppItsRegIdAndUnregisterUnsubscribes() throws Exception {
        apps.install("com.example.a", "1001", 0);
        apps.install("com.example.b", "1002", 0);
        apps.start("com.example.a", 2002, ClientApps.request("ra"));
        Intent reply = apps.awaitCommand("com.example.a", 3);
        assertEquals("com.example.a", reply.getComponent().getPackageName());
        assertEquals("ra", reply.getStringExtra("req_id"));
        assertEquals("1001", reply.getStringExtra("app_id"));
        assertEquals(0, reply.getIntExtra("status_msg_code", -1));
        assertFalse(reply.getStringExtra("reg_id").isEmpty());
        LocalPushServer.await(() -> server.mqttSaw("app/1001"), 5000);
        app.model.SubscribeItem backup = app.backup.BackupManager.getInstance().getBackupByPkgName("com.example.a");
        assertEquals(reply.getStringExtra("reg_id"), backup.getRegId());

        apps.start("com.example.b", 2002, ClientApps.request("rb"));
        Intent second = apps.awaitCommand("com.example.b", 3);
        LocalPushServer.await(() -> server.mqttSaw("app/1002"), 5000);
        assertNotEquals(reply.getStringExtra("reg_id"), second.getStringExtra("reg_id"));

        apps.start("com.example.a", 2003, ClientApps.request("ua"));
        Intent unbound = apps.awaitCommand("com.example.a", 3);
        assertFalse(unbound.getBooleanExtra("success", true));
        LocalPushServer.await(() -> server.mqttSaw("UNSUBSCRIBE app/1001"), 5000);
    }
}
