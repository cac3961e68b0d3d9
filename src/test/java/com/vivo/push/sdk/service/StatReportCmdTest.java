package com.vivo.push.sdk.service;

import android.os.Bundle;

import com.vivo.analytics.VivoTracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.LocalPushServer;

/** A client app's statistics report (2013) of a type always reported reaches the analytics tracker. */
@RunWith(RobolectricTestRunner.class)
public class StatReportCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void alwaysReportedTypeReachesTheTracker() throws Exception {
        LocalPushServer.bootEngine();
        apps.install("com.example.stat", "1009", 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("messageID", "7301");
        Bundle extras = new Bundle();
        extras.putLong("report_type", 1006L);
        extras.putSerializable("params", params);
        apps.start("com.example.stat", 2013, extras);
        LocalPushServer.await(() -> VivoTracker.EVENTS.stream().anyMatch(e ->
                "00030|050".equals(e.getEventId()) && "7301".equals(e.getParams().get("messageID"))), 10000);
    }
}
