/*
 * Reads Android system properties by reflecting on the platform's SystemProperties class. Each
 * accessor Method is resolved once and kept in a static field for later calls. Both readers share
 * the cached Class field. Any failure in lookup or invocation is logged and replaced by the
 * caller's default value.
 */
package com.torviria.core.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    @SuppressLint("PrivateApi")
    public static int getInt(String key, int defaultValue) {
        String TAG = "SystemProperties";
        try {
            if (getIntMethod == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
            // The target method is static, so invoke ignores the Class object passed as receiver;
            // the cast unboxes the Integer result.
            return (int) getIntMethod.invoke(systemPropertiesClass, key, defaultValue);
        } catch (Exception e) {
            DebugLog.logDebugWithTag(TAG, "get(<int>), e = " + e);
        }
        return defaultValue;
    }

    private static Class<?> systemPropertiesClass = null;
    private static Method getIntMethod = null;

    @SuppressLint("PrivateApi")
    public static String get2(String key, String defaultValue) {
        String TAG = "SystemProperties";
        try {
            if (getStringMethod == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getStringMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            }
            return (String) getStringMethod.invoke(systemPropertiesClass, key, defaultValue);
        } catch (Exception e) {
            DebugLog.logDebugWithTag(TAG, "get(<String>), e = " + e);
        }
        return defaultValue;
    }

    private static Method getStringMethod = null;
}
