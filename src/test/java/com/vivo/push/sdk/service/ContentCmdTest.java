package com.vivo.push.sdk.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.LocalPushServer;

/** Content commands (support_rf + cf_content) answered with a ResultWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentCmdTest.ShadowDexFile.class)
public class ContentCmdTest {

    /**
     * There is no ART here, so the package's code path holds no dex; opening it fails with an
     * IOException as the runtime's does for a file that is not a dex (Robolectric's own DexFile
     * would open it and then fail on its missing entry list).
     */
    @Implements(dalvik.system.DexFile.class)
    public static class ShadowDexFile {
        @Implementation
        protected void __constructor__(String fileName) throws java.io.IOException {
            throw new java.io.IOException("not a dex file: " + fileName);
        }
    }

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();
    private final Application app = apps.app;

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
        android.content.pm.Signature[] ours = {new android.content.pm.Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.tester").signatures = ours;
        content("com.example.tester", 2019, "[]");
        Intent reply = apps.awaitCommand("com.example.tester", 2018);
        assertTrue(reply.getBooleanExtra("support_rf", false));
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
