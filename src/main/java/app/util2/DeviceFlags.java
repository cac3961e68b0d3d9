package app.util2;

import android.os.Build;

/**
 * Platform capabilities the service branches on. The Android ones follow the API level, the OS
 * ones the ROM's OS version; the vendor features (restricted models, bottom sheets, the top-app
 * observer, dynamic alarms...) are reported off, as a device without them would.
 */
public class DeviceFlags {
    /** Direct-boot match flags and per-flag package look-ups came with API 24. */
    public static boolean isNewFramework() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isNewFlagSupported() {
        return isNewFramework();
    }

    public static boolean isDirectBootSupported() {
        return isNewFramework();
    }

    /** Archived apps came with API 35. */
    public static boolean isArchiveSupported() {
        return Build.VERSION.SDK_INT >= 35;
    }

    public static boolean isAndroid16() {
        return Build.VERSION.SDK_INT >= 36;
    }

    public static boolean isBelowOs16() {
        return NumberParser.parseFloatOr(DeviceInfo.getOsVersion(), 0f) < 16.0f;
    }

    public static boolean isOsVersionBelow16() {
        return isBelowOs16();
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isBottomSheetMode() {
        return false;
    }

    public static boolean isRestrictedModel() {
        return false;
    }

    public static boolean isRestrictedRom() {
        return false;
    }

    public static boolean isSaveFlowSupported() {
        return false;
    }

    public static boolean isSummaryIconSupported() {
        return false;
    }

    public static boolean isTopAppObserverEnabled() {
        return false;
    }

    public static boolean supportsDynamicAlarm() {
        return false;
    }

    public static boolean useSingleRecentEvent() {
        return false;
    }
}
