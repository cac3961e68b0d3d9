/*
 * Classifies the device as flip, foldable, tablet or standard by reflectively calling a platform
 * device-info method, and checks the build brand. The three type checks share one availability
 * flag, so after any of them fails, all three return false without retrying.
 */
package com.torviria.core.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class DeviceTypeUtils {
    /**
     * Cleared on the first reflection failure and never set again, so from then on
     * isStandardDevice returns true.
     */
    private static boolean sFtReflectionAvailable = true;

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * True when none of the three type checks matches; each check repeats the reflective lookup,
     * so this can make three calls.
     */
    public static boolean isStandardDevice() {
        return !isTabletDevice() && !isFoldableDevice() && !isFlipDevice();
    }

    public static boolean isFlipDevice() {
        try {
            if (!sFtReflectionAvailable) {
                return false;
            }
            Method getDeviceTypeMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType");
            getDeviceTypeMethod.setAccessible(true);
            // A non-matching or null result gives false. A non-String result throws
            // ClassCastException, which also clears the shared flag.
            return "flip".equals((String) getDeviceTypeMethod.invoke(null));
        }catch (Exception e) {
            sFtReflectionAvailable = false;
            DebugLog.logError(e.getMessage());
            return false;
        }
    }

    public static boolean isFoldableDevice() {
        try {
            if (!sFtReflectionAvailable) {
                return false;
            }
            Method getDeviceTypeMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType");
            getDeviceTypeMethod.setAccessible(true);
            return "foldable".equals((String) getDeviceTypeMethod.invoke(null));
        }catch (Exception e) {
            sFtReflectionAvailable = false;
            DebugLog.logError(e.getMessage());
            return false;
        }
    }

    public static boolean isTabletDevice() {
        try {
            if (!sFtReflectionAvailable) {
                return false;
            }
            Method getDeviceTypeMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType");
            getDeviceTypeMethod.setAccessible(true);
            return "tablet".equals((String) getDeviceTypeMethod.invoke(null));
        }catch (Exception e) {
            sFtReflectionAvailable = false;
            DebugLog.logError(e.getMessage());
            return false;
        }
    }

    public static boolean isVivoBrand() {
        // Lower-cases the brand and compares it with two fixed brand names, so the match ignores
        // case.
        String brand = getBrand().toLowerCase();
        return "vivo".equals(brand) || "iqoo".equals(brand);
    }

}
