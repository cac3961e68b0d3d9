/*
 * Reports the ROM OS name and numeric version through ReflectionUtils. It also derives a merged
 * version that combines the ROM version with a limit read from the app's manifest meta-data. The
 * merged value is kept in a static field and returned directly on later calls. Every path through
 * getMergedRomVersion, failures included, stores a result, so the lookup runs once unless that
 * result is -1.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

public class RomVersionUtils {

    private static final String TAG ="VRomVersionUtils";

    /**
     * -1 marks the value as not yet computed; any other stored value short-circuits later calls.
     */
    private static float sMergedRomVersion = -1f;

    /**
     * True only when the manifest limit decided the result; set back to false on the fallback
     * path.
     */
    private static boolean hasMergedRomVersion = false;

    /**
     * 获取ROM OS own名称
     * 如：vos
     *
     * @return rom os own名称
     */
    public static String getRomVersionString() {
        return ReflectionUtils.getOsName();
    }

    /**
     * 获取ROM版本的数值
     *
     * @return rom版本的数值
     */
    public static float getRomVersionNumber() {
        return ReflectionUtils.getRomVersion();
    }

    /**
     * Returns the larger of the manifest value "torviria.version.limit" and the ROM version,
     * cached after the first call. A limit of -1 gives Float.MAX_VALUE. For example, a limit of 13
     * on ROM 14 gives 14.
     */
    public static float getMergedRomVersion(Context context) {
        //不为默认值则为已取到结果
        if (sMergedRomVersion != -1f) {
            return sMergedRomVersion;
        }

        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            BaseBundle bundle = info.metaData;
            if (null != bundle) {
                Object value = bundle.get("torviria.version.limit");
                if (null != value) {
                    String result = value.toString();
                    if (!TextUtils.isEmpty(result)) {
                        if (Float.parseFloat(result) == -1) {
                            sMergedRomVersion = Float.MAX_VALUE;
                        } else {
                            // Overseas builds with a different OS name get 1, whatever the limit
                            // says.
                            if (ReflectionUtils.isOverSeas() && !TextUtils.equals(RomVersionUtils.getRomVersionString(), "vos")) {
                                DebugLog.logInfo("overseas is not vos");
                                sMergedRomVersion = 1;
                            } else {
                                sMergedRomVersion = Math.max(Float.parseFloat(result), RomVersionUtils.getRomVersionNumber());
                            }
                        }
                        hasMergedRomVersion = true;
                        DebugLog.logInfo("getMergedRomVersion sMergedRomVersion : " + sMergedRomVersion + " , vcore_5.0.0.10");
                        return sMergedRomVersion;
                    }
                }
            }
        } catch (Exception e) {
            // A missing package, a null context or a non-numeric limit (NumberFormatException)
            // ends here and falls through to the plain ROM version.
            DebugLog.logException(TAG, "getMergedRomVersion error = ", e);
        }

        // Also reached when the meta-data, the key or its text is absent or empty.
        hasMergedRomVersion = false;
        sMergedRomVersion = RomVersionUtils.getRomVersionNumber();
        return sMergedRomVersion;
    }
}
