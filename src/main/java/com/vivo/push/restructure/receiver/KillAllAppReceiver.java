/*
 * Process-wide singleton receiver that listens for one system broadcast signalling that all apps
 * were killed. On each such broadcast it asks the scene signal manager, off the main thread, to
 * refresh tracker "113". Nothing is delivered until register has been called with a context.
 */
package com.vivo.push.restructure.receiver;

import push.scene.SceneSignalManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.util2.ThreadPools;
import app.util2.Logger2;

public class KillAllAppReceiver extends BroadcastReceiver {

    private static KillAllAppReceiver instance = null;
    private static final String KILL_ALL_APPS_DONE = "bbk.intent.action.KILL_ALL_APPS_DONE";
    /**
     * Guards register against repeat calls. It is set before the registration attempt, so later
     * calls return early even if that attempt threw.
     */
    private boolean registered = false;

    public static synchronized KillAllAppReceiver getInstance() {
        if (instance == null) {
            instance = new KillAllAppReceiver();
        }
        return instance;
    }

    private KillAllAppReceiver() {
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(KILL_ALL_APPS_DONE);
            // The overload that takes a flags argument exists from API 26 on; older devices fall
            // back to the two-argument form.
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(this, intentFilter, 2);
            } else {
                context.registerReceiver(this, intentFilter);
            }
        } catch (Exception e) {
            Logger2.error("KillAllAppReceiver", "registerReceiver exception : ", e);
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (KILL_ALL_APPS_DONE.equals(action)) {
            // The refresh is queued on a background pool, so onReceive returns quickly on the main
            // thread.
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug("KillAllAppReceiver", "onReceive kill all app done");
                    SceneSignalManager.getInstance().refreshTracker("113");
                }
            });
        }
    }
}
