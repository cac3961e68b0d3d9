package com.vivo.push.sdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.push.IPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.push.DependencyManager;
import push.appcheck.PushCheckClientApp;
import stubserver.LocalPushServer;

/** A client app's start command (0) saves its switches; its removal (1007) drops them and is recorded as an uninstall. */
@RunWith(RobolectricTestRunner.class)
public class PackageRemovedCmdTest {

    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private final ClientApps apps = new ClientApps();

    @Test
    public void removingAnAppDropsTheSwitchesItsStartCommandSaved() throws Exception {
        LocalPushServer.bootEngine();
        apps.install("com.example.gone", "1005", 0);
        IPushInterface.AppIdentity gone = new IPushInterface.AppIdentity("com.example.gone", 0);
        PushCheckClientApp tokens = DependencyManager.getInstance().getTokenProvider();
        Bundle state = new Bundle();
        state.putInt("support_switch", 1 << 4);
        apps.start("com.example.gone", 0, state);
        LocalPushServer.await(() -> tokens.isQueryRecentMsgSupported(gone), 5000);

        apps.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        LocalPushServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !tokens.isQueryRecentMsgSupported(gone);
        }, 10000);
        // The removal is recorded as an uninstall (2).
        ClientApps.awaitRecordedInstall("com.example.gone", 2);
    }
}
