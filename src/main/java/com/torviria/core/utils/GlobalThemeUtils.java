/*
 * Caches resource identifier lookups and decides whether the app takes part in a system-wide
 * theme. isAdaptedGlobalTheme reads a boolean from the app's manifest metadata once per process.
 * isWholeGlobalTheme combines that with the overseas check and a system setting.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;

public class GlobalThemeUtils {
    /**
     * Shared across all callers and contexts for the life of the process. Keys are the three
     * lookup strings joined together, and only positive ids are stored.
     */
    private static final HashMap<String, Integer> sIdentifierCache = new HashMap<>();
    private static boolean sGlobalThemeChecked = false;
    private static boolean sGlobalThemeAdapted = false;

    public static int getResourceIdCached(Context context, String packageName, String defType, String appPackageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        StringBuilder cacheKey = new StringBuilder(packageName);
        cacheKey.append(defType).append(appPackageName);
        int resourceId;
        if (sIdentifierCache.containsKey(cacheKey.toString())) {
            resourceId = sIdentifierCache.get(cacheKey.toString());
        } else {
            resourceId = context.getResources().getIdentifier(packageName, defType, appPackageName);
            // Only found ids are cached, so a 0 result is looked up again on every call.
            if (resourceId > 0) {
                sIdentifierCache.put(cacheKey.toString(), resourceId);
            }
        }
        cacheKey.setLength(0);
        return resourceId;
    }

    public static boolean isAdaptedGlobalTheme(Context context) {
        if (sGlobalThemeChecked) {
            return sGlobalThemeAdapted;
        }
        // Marked as checked before the lookup, so even a failure fixes the answer at false for the
        // rest of the process. Later calls ignore their context argument.
        sGlobalThemeChecked = true;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                Object cfgObj = metaData.get("torviria.version.globaltheme");
                if (cfgObj != null) {
                   // The metadata value must be a Boolean. Any other type throws
                   // ClassCastException, which the catch logs, and the result stays false.
                   boolean adapted = (Boolean) cfgObj;
                   if (adapted) {
                       sGlobalThemeAdapted = adapted;
                   }
                }
            }
        } catch (Exception exception) {
            DebugLog.logException("VGlobalThemeUtils", "isAdaptedGlobalTheme error = ", exception);
        }

        DebugLog.logInfo("init isAdaptedGlobalTheme : " + sGlobalThemeAdapted + " , : vcore_5.0.0.10");
        return sGlobalThemeAdapted;
    }

    public static boolean isWholeGlobalTheme(Context context) {
        if (ReflectionUtils.isOverSeas()) {
            return false;
        }
        if (!isAdaptedGlobalTheme(context)) {
            return false;
        }
        // Only a setting value of exactly whole returns true; an unset setting reads as null and
        // gives false.
        String themeStyle = Settings.System.getString(context.getContentResolver(), "theme_style");
        return "whole".equals(themeStyle);
    }

}
