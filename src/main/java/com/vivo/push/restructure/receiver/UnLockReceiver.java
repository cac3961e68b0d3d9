/*
 * Singleton receiver for the user-present broadcast. It records the unlock moment as elapsed
 * realtime and then, off the main thread, refreshes scene tracker "107". isLocked asks the
 * keyguard service directly rather than using any recorded state.
 */
package com.vivo.push.restructure.receiver;

import push.scene.SceneSignalManager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.push.restructure.PushCoreController;

import app.util2.ThreadPools;
import app.util2.Logger2;

public class UnLockReceiver extends BroadcastReceiver {

    private static UnLockReceiver instance = null;
    /**
     * Stays 0 until the first user-present broadcast in this process, then holds milliseconds
     * since boot.
     */
    private static long unlockTime = 0;
    private boolean registered = false;

    private UnLockReceiver() { }

    public static synchronized UnLockReceiver getInstance() {
        if (instance == null) {
            instance = new UnLockReceiver();
        }
        return instance;
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    public boolean isLocked() {
        // Uses the context held by PushCoreController, not one passed in, so that controller must
        // already hold a context.
        KeyguardManager km = (KeyguardManager) PushCoreController.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    public void register(Context context) {
        if (registered) { return; }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(this, intentFilter, 2);
            } else {
                context.registerReceiver(this, intentFilter);
            }
        } catch (Exception e) {
            Logger2.error("UnLockReceiver", "registerReceiver exception : ", e);
        }
        // Set after the attempt whether or not it threw, so later calls return early.
        registered = true;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) { return; }

        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Logger2.info("UnLockReceiver", "Device is unlocked");
            unlockTime = SystemClock.elapsedRealtime();
        }

        // Queued for every non-null intent received, not only when the action check above matched.
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                SceneSignalManager.getInstance().refreshTracker("107");
            }
        });
    }
}
