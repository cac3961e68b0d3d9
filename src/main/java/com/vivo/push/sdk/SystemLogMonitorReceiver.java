package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.Logger2;
import sysprop.PropertyReader;

/**
 * Follows the system log switch (persist.sys.log.ctrl): when it changes, debug logging is turned
 * on or off with it.
 */
public class SystemLogMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean logOn = "yes".equals(PropertyReader.getPropertyWithDefault("persist.sys.log.ctrl", "no"));
        Logger2.info("SystemLogMonitorReceiver", "log switch:", logOn);
        Logger2.setDebug(logOn);
    }
}
