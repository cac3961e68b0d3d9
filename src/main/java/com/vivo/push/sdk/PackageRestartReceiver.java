package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;

import app.callback.PackageRestartListener;
import app.push.ListenerRegistry;
import app.util2.Logger2;

/**
 * Hands a package restart (a force-stop, which can take this app's alarms with it) to the engine
 * and to the PackageRestartListeners, which re-arm alarms and re-register receivers. The restarted
 * package itself is never sent this broadcast, so any package's restart counts. The server config
 * can turn the event off.
 */
public class PackageRestartReceiver extends BroadcastReceiver {
    private static PackageRestartReceiver instance;

    private PackageRestartReceiver() {
    }

    public static synchronized PackageRestartReceiver getInstance() {
        if (instance == null) {
            instance = new PackageRestartReceiver();
        }
        return instance;
    }

    public void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_RESTARTED);
            filter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        } catch (Exception e) {
            Logger2.error("PackageRestartReceiver", "registerReceiver exception : ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        if (!ServerConfigManagerImpl.getInstance(context).isListenPackageRestartEvent()) {
            return;
        }
        Logger2.info("PackageRestartReceiver", "onPackageRestart");
        PushInterfaceManager.getInstance().onPackageRestart();
        for (PackageRestartListener listener : ListenerRegistry.getInstance().getPackageRestartCache().getItems()) {
            listener.onPackageRestart();
        }
    }
}
