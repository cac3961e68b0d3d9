package com.vivo.modelsdk.common.utils;

import android.content.Context;
import android.os.BatteryManager;

public final class PowerUtils {
    /**
     * Below 20 percent and not charging.
     */
    public static boolean isLowBattery(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager == null) {
            return false;
        }
        int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return level >= 0 && level < 20 && !manager.isCharging();
    }
}
