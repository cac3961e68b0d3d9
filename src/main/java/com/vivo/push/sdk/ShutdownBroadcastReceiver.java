package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.DependencyManager;
import app.util2.Logger2;
import netmonitor.NetMonitorCenter;

/**
 * Closes the day's network record with the shutdown code when the device shuts down.
 */
public class ShutdownBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        Logger2.info("ShutdownBroadcastReceiver", action);
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            NetMonitorCenter center = DependencyManager.getInstance().getEventStore();
            if (center != null) {
                center.onShutdownDevice();
            }
        }
    }
}
