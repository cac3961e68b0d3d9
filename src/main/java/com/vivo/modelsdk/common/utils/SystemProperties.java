package com.vivo.modelsdk.common.utils;

import sybenix.DeviceInfo;

/**
 * The model SDK's name for sybenix.DeviceInfo.getSystemProperty.
 */
public final class SystemProperties {
    public static String get(String key, String def) {
        return DeviceInfo.getSystemProperty(key, def);
    }
}
