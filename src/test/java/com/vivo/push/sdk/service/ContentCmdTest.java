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

import com.vivo.usecase.UseCaseResult;

import app.json.JsonArrayCursor;
import push.usecase.UseCaseResultList;
import stubserver.LocalPushServer;

/** Content commands (support_rf + cf_content) answered with a ResultWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ContentCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
    }

    private void content(String pkg, int code, String content) {
        Bundle extras = new Bundle();
        extras.putBoolean("support_rf", true);
        extras.putString("cf_content", "[\"" + pkg + "\"," + code + ",0,1]");
        extras.putString("content", content);
        apps.start(pkg, -1, extras);
    }

    @Test
    public void recentMessagesQueryIsAnsweredWithAResultWrapper() throws Exception {
        apps.install("com.example.recent", "1003", 0);
        content("com.example.recent", 2021, "[\"com.example.recent\",0]");
        Intent reply = apps.awaitCommand("com.example.recent", 2018);
        assertTrue(reply.getBooleanExtra("support_rf", false));
    }

    @Test
    public void useCaseReportRunsTheCollectedUseCasesForASameSignaturePackage() throws Exception {
        apps.install("com.example.tester", null, 0);
        apps.signLikeApp("com.example.tester");
        content("com.example.tester", 2019, "[]");
        Intent reply = apps.awaitCommand("com.example.tester", 2018);
        // The results as the client reads them: the serialization use case ran all its cases.
        int passed = 0;
        for (UseCaseResult result : UseCaseResultList.CREATOR.create(new JsonArrayCursor(reply.getStringExtra("content"))).getResults()) {
            if ("client指令功能集合".equals(result.getParentName())) {
                assertEquals(result.getUseCaseName(), 0, result.getCode());
                passed++;
            }
        }
        assertEquals(7, passed);
    }

    @Test
    public void switchSyncStoresTheAppsSwitchesAndReadsThemBack() throws Exception {
        apps.install("com.example.sw", "1010", 0);
        content("com.example.sw", 2017, "[1,1,\"[\\\"s1\\\",1]\"]");
        apps.awaitCommand("com.example.sw", 2018);
        content("com.example.sw", 2017, "[3]");
        Intent reply = apps.awaitCommand("com.example.sw", 2018);
        String all = "";
        for (String key : reply.getExtras().keySet()) {
            all += String.valueOf(reply.getExtras().get(key));
        }
        assertTrue(all, all.contains("s1"));
    }
}
