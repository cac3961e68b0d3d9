package app.util2;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * What the service reports about the device: system properties of the ROM, Build values, and a
 * few states read from the system services. The flags below describe the build this service runs
 * in (a domestic phone build unless the overseas property says otherwise).
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    public static boolean isOverseas = "yes".equals(getSystemProperty("ro.vivo.product.overseas", "no"));
    public static boolean overseas = isOverseas;
    public static boolean isTablet = "tablet".equals(getDeviceType());
    public static boolean isTargetDevice;
    public static boolean isVos;
    public static boolean useGuid;
    public static boolean vaidDisabled;

    public static String getSystemProperty(String key, String def) {
        return sybenix.DeviceInfo.getSystemProperty(key, def);
    }

    /** The platform's device type ("phone", "tablet", "foldable"...), "phone" when it has none. */
    public static String getDeviceType() {
        try {
            Method method = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType");
            String type = (String) method.invoke(null);
            if (type != null && !type.isEmpty()) {
                return type;
            }
        } catch (Throwable e) {
            // no vendor device info on this platform
        }
        return "phone";
    }

    public static String getOsName() {
        return getSystemProperty("ro.vivo.os.name", "unknown");
    }

    public static String getOsVersion() {
        return getSystemProperty("ro.vivo.os.version", "");
    }

    public static String getRomVersion() {
        return getSystemProperty("ro.vivo.rom.version", "");
    }

    public static boolean isOs2OrAbove() {
        return NumberParser.parseFloatOr(getOsVersion(), 0f) >= 2.0f;
    }

    public static String getModel() {
        return getSystemProperty("ro.vivo.product.model", Build.MODEL);
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getBuildNumber() {
        return getSystemProperty("ro.build.version.bbk", Build.DISPLAY);
    }

    public static String getSystemVersion() {
        return Build.DISPLAY;
    }

    public static String getSystemVersionName() {
        return getBuildNumber();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getCm() {
        return getSystemProperty("ro.vivo.op.entry", "");
    }

    public static String queryInfo() {
        return getModel() + "_" + getOsVersion();
    }

    /** A device of the ROM's maker: the ROM's OS version is set. */
    public static boolean isVivoDevice() {
        return !getOsVersion().isEmpty();
    }

    public static boolean isMinimalExport() {
        return false;
    }

    public static boolean isRomNoClearRestricted() {
        return false;
    }

    /** The device serial number, or "" where the service may not read it. */
    public static String getSerial() {
        try {
            String serial = Build.getSerial();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            Logger2.warn(TAG, "getSerial ", e.getMessage());
            return "";
        }
    }

    public static String getUdid() {
        return getSystemProperty("ro.serialno", "");
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger2.warn(TAG, "getAndroidId ", e.getMessage());
            return "";
        }
    }

    public static String getAiInfo(Context context) {
        return getAndroidId(context);
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getSubscriberId();
        } catch (Exception e) {
            Logger2.warn(TAG, "getImsi ", e.getMessage());
            return null;
        }
    }

    /** Apps cannot read the real MAC address since Android 6; the platform gives a fixed one. */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getNetworkInfo(Context context) {
        return NetUtils.getNetworkTypeName(context);
    }

    public static String getNetworkTypeName(Context context) {
        return NetUtils.getNetworkTypeName(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isNetworkConnected(context);
    }

    public static boolean isScreenInteractive(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isInteractive();
    }

    /** True while the system's power saving holds background work back. */
    public static boolean isPowerSaveBlocked(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isPowerSaveMode();
    }
}
