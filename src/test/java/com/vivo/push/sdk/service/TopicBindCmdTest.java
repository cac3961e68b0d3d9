package com.vivo.push.sdk.service;

import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.LocalPushServer;

/** Alias (2004/2005), tags (2006/2007) and account (1001/1002) topics over the live connection. */
@RunWith(RobolectricTestRunner.class)
public class TopicBindCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    private void topic(String pkg, int code, String key, String value, String seen) throws Exception {
        Bundle extras = ClientApps.request("r" + code);
        if (key.equals("account_clients")) {
            extras.putString(key, value);
        } else {
            extras.putStringArrayList(key, new ArrayList<>(Collections.singletonList(value)));
        }
        apps.start(pkg, code, extras);
        LocalPushServer.await(() -> server.mqttSaw(seen), 15000);
    }

    @Test
    public void aliasTagsAndAccountBindAndUnbindTheirTopics() throws Exception {
        server.registerAndConnect();
        apps.install("com.example.c", "1003", 0);
        topic("com.example.c", 2004, "alias", "al1", "[ali/al1=");
        topic("com.example.c", 2005, "alias", "al1", "UNSUBSCRIBE ali/al1");
        topic("com.example.c", 2006, "tags", "t1", "tag/t1");
        topic("com.example.c", 2007, "tags", "t1", "UNSUBSCRIBE tag/t1");
        topic("com.example.c", 1001, "account_clients", "o1,false", "oid/o1");
        topic("com.example.c", 1002, "account_clients", "o1,true", "UNSUBSCRIBE oid/o1");
    }
}
