/*
 * Handles the super-power-save broadcast by posting its work to the timer handler with zero delay,
 * then applying it to every SuPowerAppRegistry in the ListenerRegistry cache. For that action, an
 * sps_action extra switches every registry into or out of the mode. The sps_launcher_add and
 * sps_launcher_remove extras name a package whose AppIdentity is added to or removed from every
 * registry. The UserPackageManager passed in is used only for the current user id.
 */
package com.vivo.push.core.supower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.UserPackageManager;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.timer.TimerManager;

import java.util.List;

import app.push.ListenerRegistry;

import app.superpower.SuPowerAppRegistry;

import app.util2.Logger2;

public class SuPowerChangedReceiver extends BroadcastReceiver {
    private UserPackageManager client;

    public SuPowerChangedReceiver(UserPackageManager client) {
        this.client = client;
    }

    /**
     * Null or invalid identities, a null cache list and null entries are skipped, as in the other
     * fan-out methods here.
     */
    private void addApp(IPushInterface.AppIdentity appIdentity) {
        Logger2.e("SuPowerChangedReceiver", "add appIdentity= ", appIdentity);
        if (appIdentity != null && appIdentity.isValid()) {
            List<SuPowerAppRegistry> appRegistries = ListenerRegistry.getInstance().getSuPowerAppCache().getItems();
            if (null != appRegistries) {
                for (SuPowerAppRegistry appInfo : appRegistries) {
                    if (null != appInfo) {
                        appInfo.addAppIdentity(appIdentity);
                    }
                }
            }
        }
    }

    private void enterSuperPowerMode() {
        Logger2.d("SuPowerChangedReceiver", "enterSpuerPowerModel  ");
        List<SuPowerAppRegistry> appRegistries = ListenerRegistry.getInstance().getSuPowerAppCache().getItems();
        if (null != appRegistries) {
            for (SuPowerAppRegistry appInfo : appRegistries) {
                if (null != appInfo) {
                    appInfo.enterSuperPowerMode();
                }
            }
        }
    }

    private void exitSuperPowerMode() {
        Logger2.d("SuPowerChangedReceiver", "exitSpuerPowerModel  ");
        List<SuPowerAppRegistry> appRegistries = ListenerRegistry.getInstance().getSuPowerAppCache().getItems();
        if (null != appRegistries) {
            for (SuPowerAppRegistry appInfo : appRegistries) {
                if (null != appInfo) {
                    appInfo.exitSuperPowerMode();
                }
            }
        }
    }

    /**
     * Returns null when the intent is null, the key is empty or the extra is empty. A name ending
     * in "_999" gets user 999 once that text is removed, so "com.example.app_999" becomes package
     * "com.example.app" with user 999. Other names take the client's user id.
     */
    private IPushInterface.AppIdentity getAppIdentity(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            Logger2.e("SuPowerChangedReceiver", "getAppIdentity  key = ", key, " intent is emtpy ", intent == null ? " true" : " false ");
            return null;
        }
        String pkgName = intent.getStringExtra(key);
        IPushInterface.AppIdentity appIdentity = null;
        int userId = 0;
        if (!TextUtils.isEmpty(pkgName)) {
            userId = client.getMyUserId();
            if (pkgName.endsWith("_999")) {
                pkgName = pkgName.replace("_999", "");
                userId = 999;
            }
            appIdentity = new IPushInterface.AppIdentity(pkgName, userId);
        }
        Logger2.e("SuPowerChangedReceiver", "getAppIdentity pkgName: ", pkgName);
        return appIdentity;
    }

    /**
     * Only the exact value "entered" counts as entering. Any other value, including a missing one,
     * makes the caller exit the mode.
     */
    private boolean isEnterSuperPower(Intent intent) {
        String action = intent.getStringExtra("sps_action");
        Logger2.e("SuPowerChangedReceiver", "isEnterSuPower  action = ", action);
        if (TextUtils.equals(action, "entered")) {
            return true;
        } else {
            return false;
        }
    }

    private void removeApp(IPushInterface.AppIdentity appIdentity) {
        Logger2.e("SuPowerChangedReceiver", "remove removeApp= ", appIdentity);
        if (appIdentity != null && appIdentity.isValid()) {
            List<SuPowerAppRegistry> appRegistries = ListenerRegistry.getInstance().getSuPowerAppCache().getItems();
            if (null != appRegistries) {
                for (SuPowerAppRegistry appInfo : appRegistries) {
                    if (null != appInfo) {
                        appInfo.removeAppIdentity(appIdentity);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context or intent is logged and dropped without scheduling anything.
        if (context != null && intent != null) {
            ContextDelegate.getContext(context);
            final String action = intent.getAction();
            Logger2.e("SuPowerChangedReceiver", "SuPowerChangedReceiver OnReceive action = ", action);

            // The intent and action are captured as finals so that the deferred task can read them
            // after onReceive returns.
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    if ("intent.action.super_power_save_send".equals(action)) {
                        // Without sps_action neither mode change runs, but the add and remove
                        // extras are still handled. One intent may carry both, and the add is
                        // applied first.
                        if (intent.hasExtra("sps_action")) {
                            if (isEnterSuperPower(intent)) {
                                enterSuperPowerMode();
                            } else {
                                exitSuperPowerMode();
                            }
                        }

                        if (intent.hasExtra("sps_launcher_add")) {
                            IPushInterface.AppIdentity appIdentity = getAppIdentity(intent, "sps_launcher_add");
                            addApp(appIdentity);
                        }

                        if (intent.hasExtra("sps_launcher_remove")) {
                            IPushInterface.AppIdentity removeAppIdentity = getAppIdentity(intent, "sps_launcher_remove");
                            removeApp(removeAppIdentity);
                        }

                    }
                }
            }, 0);

        } else {
            Logger2.d("SuPowerChangedReceiver", "context is null");
        }
    }
}
