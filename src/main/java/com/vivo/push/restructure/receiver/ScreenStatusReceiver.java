/*
 * Singleton receiver that mirrors screen on/off broadcasts into two readable fields: whether the
 * screen is on, and when it last turned on. It fans each change out to scene, sleep-mode and
 * dependency components on the common thread pool. register seeds the on/off flag from the
 * device's current interactive state, so readers get a real value before the first broadcast
 * arrives.
 */
package com.vivo.push.restructure.receiver;

import push.scene.SceneSignalManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.push.DependencyManager;

import app.sleepmode.SleepModeManager;

import push.scene2.SceneMultipleManager;

import app.util2.ThreadPools;
import app.util2.DeviceInfo;
import app.util2.Logger2;

import push.manager.PushServiceInitManager;

public class ScreenStatusReceiver extends BroadcastReceiver {

    private static ScreenStatusReceiver instance = null;

    /**
     * Volatile because it is written on the pool thread and read by callers on other threads. It
     * defaults to true until register or a broadcast sets it.
     */
    private volatile boolean screenOn = true;
    /**
     * Holds SystemClock.elapsedRealtime at the last screen-on broadcast. It is 0 after screen-off
     * or before any screen-on has been seen; for example, 120000 means the screen turned on two
     * minutes after boot.
     */
    private volatile long screenOnTime = 0;

    private ScreenStatusReceiver() { }

    public static synchronized ScreenStatusReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenStatusReceiver();
        }
        return instance;
    }

    public long getScreenOnTime() {
        return this.screenOnTime;
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }

    public void register(Context context) {
        try {
            if (context != null) {
                screenOn = DeviceInfo.isScreenInteractive(context);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(this, intentFilter, 2);
            } else {
                context.registerReceiver(this, intentFilter);
            }
        } catch (Exception e) {
            Logger2.error("ScreenStatusReceiver", "registerReceiver exception : ", e);
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) { return; }

        final String action = intent.getAction();
        Logger2.debug("ScreenStatusReceiver", "receive action : " + action);
        if (TextUtils.isEmpty(action)) {
            Logger2.warn("ScreenStatusReceiver", "onReceive action isEmpty");
            return;
        }

        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    screenOn = true;
                    screenOnTime = SystemClock.elapsedRealtime();
                    SceneMultipleManager.getInstance().handleSceneType10Repeat();
                    // The rely provider is notified only while the push service is not stopped.
                    // The scene and sleep-mode calls around it run regardless.
                    if (!PushServiceInitManager.getInstance().isServiceStopped()) {
                        DependencyManager.getInstance().getRelyProvider().onScreenStatusChanged();
                    }

                    SleepModeManager.getInstance().retryOnLogin();
                    SceneSignalManager.getInstance().dispatchScene112(true);

                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    screenOn = false;
                    // Cleared on screen-off, so getScreenOnTime returns 0 until the next
                    // screen-on.
                    screenOnTime = 0;
                    SceneMultipleManager.getInstance().handleSceneType10();
                    if (!PushServiceInitManager.getInstance().isServiceStopped()) {
                        DependencyManager.getInstance().getRelyProvider().onScreenStatusChanged();
                    }
                    SceneSignalManager.getInstance().dispatchScene112(false);
                }
            }
        });

    }
}
