package com.vivo.push.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import app.push.settings.IpsCacheManager;
import app.request.ConnectParamManager;
import app.util2.PushPreferences;
import stubserver.LocalPushServer;

/**
 * The reset (2012), an upstage command (UpstageService, debug device): refused for a client not
 * signed like this app; from one signed like it, the registration, the config refresh time and the
 * cached IP list are cleared and the service is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    /** The client's 2012 to UpstageService, as a binder call from its own uid. */
    private void reset(String pkg, int uid) {
        ShadowBinder.setCallingUid(uid);
        Intent intent = new Intent().setPackage(apps.app.getPackageName())
                .putExtra("command", 2012).putExtra("client_pkgname", pkg);
        Robolectric.buildService(UpstageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void resetFromASameSignatureClientClearsTheRegistrationAndStopsTheService() throws Exception {
        server.registerAndConnect();
        apps.install("com.example.resettool", null, 10140);
        apps.install("com.example.stranger", null, 10141);
        ShadowBuild.setType("userdebug");
        apps.signLikeApp("com.example.resettool");
        shadowOf(apps.app.getPackageManager()).getInternalMutablePackageInfo("com.example.stranger").signatures = new Signature[] {new Signature("0d0e0f")};
        // the start's own config request is done first (or put off to its alarm, which then runs)
        PushPreferences prefs = LocalPushServer.awaitConfigRefresh(20000);
        assertTrue(IpsCacheManager.getInstance(apps.app).getIps().length > 0);

        reset("com.example.stranger", 10141);
        LocalPushServer.await(() -> ShadowLog.getLogsForTag("ResetTask").stream()
                .anyMatch(item -> item.msg.contains("com.example.stranger")), 20000);
        assertFalse(ConnectParamManager.getInstance(apps.app).isUnregistered());
        assertTrue(prefs.getLong(LocalPushServer.LAST_REFRESH, 0) != 0);

        reset("com.example.resettool", 10140);
        LocalPushServer.await(() -> shadowOf(apps.app).getAllStartedServices().stream()
                .anyMatch(i -> i.getIntExtra("extra_stop_service_flag", 0) == 1), 20000);
        assertTrue(ConnectParamManager.getInstance(apps.app).isUnregistered());
        assertFalse(prefs.getPreferences().contains(LocalPushServer.LAST_REFRESH));
        assertEquals(0, IpsCacheManager.getInstance(apps.app).getIps().length);
    }
}
