package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** Profile info (content command 2020): profile ids kept in the service's table under the request's key. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoCmdTest {

    private static final String PKG = "com.example.prof";

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
        apps.install(PKG, "1020", 0);
    }

    /** Sends a 2020 request (content: profile key, sync flag, then the profile items) and returns the reply. */
    private Intent profile(String content) throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("support_rf", true);
        extras.putString("cf_content", "[\"" + PKG + "\",2020,0,1]");
        extras.putString("content", content);
        apps.start(PKG, -1, extras);
        return apps.awaitCommand(PKG, 2018);
    }

    @Test
    public void insertedProfileIsReturnedByTheQueryAndRefusedASecondTime() throws Exception {
        String insert = "[\"" + PKG + "\",1,1,\"[\\\"p1\\\"]\"]";
        assertTrue(profile(insert).getStringExtra("cf_content").endsWith(",0]"));
        assertTrue(profile(insert).getStringExtra("cf_content").endsWith(",6018]"));
        Intent reply = profile("[\"" + PKG + "\",4]");
        assertEquals("[\"" + PKG + "\",4,1,\"[\\\"p1\\\"]\"]", reply.getStringExtra("content"));
    }
}
