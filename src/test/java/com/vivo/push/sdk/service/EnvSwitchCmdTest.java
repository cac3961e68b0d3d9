package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.vivo.push.cache.ServerConfigManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util2.Logger2;
import app.util2.PushPreferences;
import app.util2.PreferenceUtils;
import stubserver.LocalPushServer;

/**
 * The environment switch (2015) from a client signed like this app, in debug mode: an invalid
 * environment is refused before any request; a valid one asks the dispatcher, saves the domains it
 * answers, and the app's next request goes to them.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvSwitchCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    private static Bundle environment(int environment) {
        Bundle extras = new Bundle();
        extras.putInt("environment", environment);
        extras.putInt("service_type", 1);
        return extras;
    }

    @Test
    public void switchSavesTheAnsweredDomainsAndTheNextRequestGoesThere() throws Exception {
        try {
            server.registerAndConnect();
            apps.install("com.example.envtool", null, 0);
            apps.signLikeApp("com.example.envtool");
            // debug mode as the mode command saves it
            ServerConfigManagerImpl.getInstance(apps.app).setMode(1);
            // the start's own config request is done first (or put off to its alarm, which then runs)
            PushPreferences prefs = LocalPushServer.awaitConfigRefresh(20000);

            apps.start("com.example.envtool", 2015, environment(5));
            LocalPushServer.await(() -> ShadowToast.showedToast("切换环境失败，非法的环境：5"), 20000);
            assertFalse(server.state.httpLog.stream().anyMatch(l -> l.startsWith("/env ")));

            apps.start("com.example.envtool", 2015, environment(2));
            assertEquals(2, apps.awaitCommand("com.example.envtool", 2016).getIntExtra("environment", -1));
            String domain = "http://127.0.0.1:" + server.state.httpPort + "/env2";
            assertEquals(domain, PreferenceUtils.getInstance().getString("domain_key", ""));
            assertEquals(domain, PreferenceUtils.getInstance().getString("log_domain_key", ""));
            // the next config update asks the answered domain
            prefs.putLong(LocalPushServer.LAST_REFRESH, 0);
            apps.start(apps.app.getPackageName(), 2009, new Bundle());
            LocalPushServer.await(() -> {
                LocalPushServer.fireConfigAlarm();
                return server.state.httpLog.stream().anyMatch(l -> l.startsWith("/env2/cfg "));
            }, 20000);
        } finally {
            ServerConfigManagerImpl.getInstance(apps.app).setMode(0);
            Logger2.setDebugMode(false);
        }
    }
}
