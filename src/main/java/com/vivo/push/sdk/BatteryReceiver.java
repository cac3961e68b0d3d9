package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import app.util2.Logger2;

/**
 * Singleton tracking whether the device is on power and charging, from the sticky battery
 * broadcast. Read by the heartbeat strategy and the server config.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private static BatteryReceiver instance;
    private volatile boolean powerConnected;
    private volatile boolean charging;

    private BatteryReceiver() {
    }

    public static synchronized BatteryReceiver getInstance() {
        if (instance == null) {
            instance = new BatteryReceiver();
        }
        return instance;
    }

    public boolean isPowerConnected() {
        return powerConnected;
    }

    public boolean isCharging() {
        return charging;
    }

    public void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The battery broadcast is sticky: the current state comes back at once.
            Intent sticky = Build.VERSION.SDK_INT >= 26 ? context.registerReceiver(this, filter, 2) : context.registerReceiver(this, filter);
            if (sticky != null) {
                onReceive(context, sticky);
            }
        } catch (Exception e) {
            Logger2.error("BatteryReceiver", "registerReceiver exception : ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        powerConnected = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        Logger2.debug("BatteryReceiver", "powerConnected:", powerConnected, " charging:", charging);
    }
}
