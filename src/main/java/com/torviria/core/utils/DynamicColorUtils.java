/*
 * Offers dynamic-color hooks that take a system color object but never use it. setMyDynamicColor
 * and setMyDynamicColorNightMode only write a debug log line naming themselves. The array, alpha
 * and reset variants have empty bodies, so no method here changes any state.
 */
package com.torviria.core.utils;

public final class DynamicColorUtils {

    public static void setMyDynamicColor(VThemeIconUtils.ISystemColorRom14 systemColor) {
        DebugLog.logDebug("setMyDynamicColor");
    }

    public static void setMyDynamicColorNightMode(VThemeIconUtils.ISystemColorRom14 systemColor) {
        DebugLog.logDebug("setMyDynamicColorNightMode");
    }

    /**
     * 以下为空实现
     */
    public static void setMyDynamicColorArray(VThemeIconUtils.ISystemColorRom14 systemColor, int[] color) {
    }

    public static void setMyDynamicColorArrayNightMode(VThemeIconUtils.ISystemColorRom14 systemColor, int[] color) {
    }

    public static void setMyDynamicColorAlpha(VThemeIconUtils.ISystemColorRom14 systemColor, float alpha) {
    }

    public static void resetMyDynamicColor(VThemeIconUtils.ISystemColorRom14 systemColor) {
    }
}
