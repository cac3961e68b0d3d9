package com.vivo.modelsdk.common.utils;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties; any failure gives the
 * default.
 */
public final class SystemProperties {
    public static String get(String key, String def) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
