/*
 * Singleton receiver that tracks a status-bar state broadcast. When the state extra reads
 * "expand", it opens the task scheduler and, while DeviceFlags reports disabled, refreshes scene
 * tracker "105". When the extra reads "closed", it closes the scheduler. Null and action checks
 * run on the main thread, while the extras dump and all dispatch run on a background pool.
 */
package com.vivo.push.restructure.receiver;

import push.scene.SceneSignalManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import app.push.DependencyManager;

import app.util2.DeviceFlags;
import app.util2.ThreadPools;
import app.util2.Logger2;

public class NotificationBarPullDownReceiver extends BroadcastReceiver {

    private static NotificationBarPullDownReceiver instance = null;

    private NotificationBarPullDownReceiver() {
    }

    public static synchronized NotificationBarPullDownReceiver getInstance() {
        if (instance == null) {
            instance = new NotificationBarPullDownReceiver();
        }
        return instance;
    }

    /**
     * Builds a one-line dump of all extras for logging, shaped as "IntentExtras{ key => value; ...
     * }". When logging is off it returns a fixed placeholder without touching the bundle, so no
     * extras are iterated while logs are disabled.
     */
    private String intentToString(Intent intent) {
        if (!Logger2.isLogEnabled()) {
            return " toFormattedString LogUtil is close ";
        }

        if (intent == null) {
            return "Intent{null}";
        }

        StringBuilder sb = new StringBuilder();
        BaseBundle bundle = intent.getExtras();

        if (null == bundle) {
            return "Intent{no extras}";
        }

        sb.append("IntentExtras{");
        for (String key : bundle.keySet()) {
            sb.append(" ").append(key).append(" => ").append(bundle.get(key)).append(";");
        }
        sb.append(" }");

        return sb.toString();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void register(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
            // The flags overload exists from API 26 only. Registration errors are logged and not
            // rethrown.
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(this, intentFilter, 2);
            } else {
                context.registerReceiver(this, intentFilter);
            }
        } catch (Exception e) {
            Logger2.error("NotificationBarPullDownReceiver", "registerReceiver exception : ", e);
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            Logger2.warn("NotificationBarPullDownReceiver", "receive intent isempty ");
            return;
        }
        final String action = intent.getAction();
        Logger2.logParts("NotificationBarPullDownReceiver", "receive action : ", action);
        // An intent without an action is dropped here, before any background work is queued.
        if (TextUtils.isEmpty(action)) {
            Logger2.warn("NotificationBarPullDownReceiver", "onReceive action isEmpty");
            return;
        }

        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                String intentStr = intentToString(intent);
                Logger2.logParts("NotificationBarPullDownReceiver", "receive action : ", action, " intentStr= ", intentStr);
                // Both the action and the presence of the state extra must match. Any other state
                // value leaves the scheduler untouched.
                if (TextUtils.equals("vivo.intent.action.STATUS_BAR_STATE_CHANGED", action) && intent.hasExtra("state")) {
                    String statusBarState = intent.getStringExtra("state");
                    if (TextUtils.equals(statusBarState, "expand")) {
                        DependencyManager.getInstance().getTaskScheduler().open();
                        // The tracker refresh fires only while DeviceFlags reports disabled; the
                        // scheduler is opened either way.
                        if (!DeviceFlags.isEnabled()) {
                            SceneSignalManager.getInstance().refreshTracker("105");
                        }
                    } else if (TextUtils.equals(statusBarState, "closed")) {
                        DependencyManager.getInstance().getTaskScheduler().close();
                    }
                }
            }
        });
    }
}
