package com.vivo.push.sdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.LocalPushServer;

/** Test helper: client apps on the device, their requests to PushService and what comes back to them. */
final class ClientApps {
    final Application app = RuntimeEnvironment.getApplication();
    /** Service starts seen but not yet claimed by awaitCommand. */
    final List<Intent> sent = new ArrayList<>();
    /** The live processes of the other push packages installed so far. */
    private final List<android.app.ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    /** A client app: SDK meta-data (none when appId is null) and the command receiver CommandSender looks for. */
    void install(String pkg, String appId, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.metaData = new Bundle();
        if (appId != null) {
            info.applicationInfo.metaData.putString("com.vivo.push.app_id", appId);
            info.applicationInfo.metaData.putString("com.vivo.push.api_key", "key-" + appId);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        if (uid != 0) {
            shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
        }
        ComponentName receiver = new ComponentName(pkg, "com.vivo.push.sdk.PushMessageReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.vivo.pushclient.action.RECEIVE"));
    }

    /** Signs this app and the given packages with one certificate, so same-signature checks pass. */
    void signLikeApp(String... pkgs) {
        android.content.pm.Signature[] ours = {new android.content.pm.Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
        for (String pkg : pkgs) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = ours;
        }
    }

    /**
     * Another push service package (receiver for the service action, no SDK version, so this package
     * stays the best one) with a live process; with serviceRunning its PushService is running too.
     */
    void installOtherPushService(String pkg, int uid, boolean serviceRunning) {
        install(pkg, null, uid);
        ComponentName receiver = new ComponentName(pkg, "com.vivo.push.sdk.service.PushServiceReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.vivo.pushservice.action.RECEIVE"));
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(pkg, uid, new String[] {pkg});
        process.uid = uid;
        processes.add(process);
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setProcesses(new ArrayList<>(processes));
        if (serviceRunning) {
            setPushServiceRunning(pkg);
        }
    }

    void setPushServiceRunning(String pkg) {
        android.app.ActivityManager.RunningServiceInfo service = new android.app.ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, "com.vivo.push.sdk.service.PushService");
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(java.util.Collections.singletonList(service));
    }

    /** The app's start intent to PushService. */
    void start(String pkg, int command, Bundle extras) {
        Intent intent = new Intent().setPackage(app.getPackageName());
        intent.putExtras(extras);
        intent.putExtra("command", command);
        intent.putExtra("client_pkgname", pkg);
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    /** The next command (any when command < 0) the service started in pkg, waiting for it. */
    Intent awaitCommand(String pkg, int command) throws Exception {
        Intent[] found = new Intent[1];
        LocalPushServer.await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                sent.add(i);
            }
            for (Intent i : sent) {
                if (pkg.equals(i.getPackage()) && (command < 0 || i.getIntExtra("command", -1) == command)) {
                    sent.remove(i);
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    /** Waits until the package's status record (user 0) holds the given install code (1 install, 2 uninstall, 3 replace). */
    static void awaitRecordedInstall(String pkg, int code) throws Exception {
        com.vivo.push.IPushInterface.AppIdentity identity = new com.vivo.push.IPushInterface.AppIdentity(pkg, 0);
        LocalPushServer.await(() -> push.subscription.PushSubscriptionManager.getInstance().getSubscription(identity) != null
                && push.subscription.PushSubscriptionManager.getInstance().getSubscription(identity).getInstall() == code, 5000);
    }

    static Bundle request(String reqId) {
        Bundle b = new Bundle();
        b.putString("req_id", reqId);
        return b;
    }
}
