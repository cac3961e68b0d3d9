package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.LocalPushServer;

/** An alias longer than the configured limit fails with 30003 and is never subscribed. */
@RunWith(RobolectricTestRunner.class)
public class AliasLimitCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    @Test
    public void aliasLongerThanTheLimitFailsWith30003() throws Exception {
        apps.install("com.example.alias", "1001", 0);
        Bundle extras = ClientApps.request("al");
        ArrayList<String> aliases = new ArrayList<>();
        aliases.add(new String(new char[200]).replace('\0', 'x'));
        extras.putStringArrayList("alias", aliases);
        apps.start("com.example.alias", 2004, extras);
        Intent reply = apps.awaitCommand("com.example.alias", -1);
        assertEquals(30003, reply.getIntExtra("status_msg_code", -1));
        assertFalse(server.mqttSaw("ali/"));
    }
}
