package app.util2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sybenix.DeviceInfo;

/**
 * Small checks on collections and flags, and the package look-ups the service makes: versions,
 * process name, and each client's push meta-data, cached per package until the package changes.
 */
public class CollectionUtils {
    private static final String TAG = "CollectionUtils";
    /** Client SDKs from this version on take the newer notice routes. */
    private static final long NEW_SDK_VERSION = 480L;
    private static final Map<String, PushMetaData> META_DATA = new ConcurrentHashMap<>();

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return isEmpty(map);
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return isEmpty(map);
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /** True when every bit of flag is set in value. */
    public static boolean isFlagSet(int value, int flag) {
        return (value & flag) == flag;
    }

    public static boolean contains(int value, int flag) {
        return isFlagSet(value, flag);
    }

    public static boolean matches(int value, int flag) {
        return isFlagSet(value, flag);
    }

    public static boolean isSwitchEnabled(int value, int flag) {
        return isFlagSet(value, flag);
    }

    public static String formatTime(long time) {
        return DateUtils2.formatTime(time);
    }

    public static String formatDuration(long millis) {
        return DateUtils2.formatDuration(millis);
    }

    public static String getSystemProperty(String key, String def) {
        return DeviceInfo.getSystemProperty(key, def);
    }

    public static Object getPropertyValue(Context context, String key) {
        return DeviceInfo.getSystemProperty(key, "");
    }

    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (Exception e) {
            Logger2.warn(TAG, "getVersionCode ", pkg, " ", e.getMessage());
            return 0L;
        }
    }

    /** The package's application meta-data, or null when it has none or is not installed. */
    private static Bundle readMetaData(Context context, String pkg) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            Logger2.warn(TAG, "readMetaData ", pkg, " ", e.getMessage());
            return null;
        }
    }

    /** A push meta-data value of the package (see PushMetaData for the keys), cached per package. */
    public static Object getMetaData(Context context, String pkg, String key) {
        if (pkg == null) {
            return null;
        }
        PushMetaData metaData = META_DATA.get(pkg);
        if (metaData == null) {
            Bundle bundle = readMetaData(context, pkg);
            if (bundle == null) {
                return null;
            }
            metaData = new PushMetaData(pkg, bundle);
            META_DATA.put(pkg, metaData);
        }
        return metaData.getMetaDataByKey(key);
    }

    /** Any meta-data value of the package, read afresh. */
    public static Object getPackageMetaData(Context context, String pkg, String key) {
        Bundle bundle = readMetaData(context, pkg);
        return bundle == null ? null : bundle.get(key);
    }

    public static Object getProviderValue(Context context, String pkg, String key) {
        return getPackageMetaData(context, pkg, key);
    }

    public static void clearPackageData(String pkg) {
        if (pkg != null) {
            META_DATA.remove(pkg);
        }
    }

    public static void removePackage(String pkg) {
        clearPackageData(pkg);
    }

    /** The push SDK version the client declares in its meta-data, or 0. */
    public static long getClientSdkVersion(Context context, String pkg) {
        Object value = getMetaData(context, pkg, "sdk_version");
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : NumberParser.parseLongOr(String.valueOf(value).trim(), 0L);
    }

    public static int getSdkVersion(Context context, String pkg) {
        return (int) getClientSdkVersion(context, pkg);
    }

    public static int getSdkVersion(Context context) {
        return getSdkVersion(context, context.getPackageName());
    }

    public static long getPackageSdkVersion(Context context, String pkg) {
        return getClientSdkVersion(context, pkg);
    }

    public static long getPackageVersion(Context context, String pkg) {
        return getClientSdkVersion(context, pkg);
    }

    public static long getCoreVersion(Context context) {
        return getClientSdkVersion(context, context.getPackageName());
    }

    public static boolean isNewSdkVersion(Context context, String pkg) {
        return getClientSdkVersion(context, pkg) >= NEW_SDK_VERSION;
    }

    /** Commands reach the service under the adapter package only as a start intent; it is logged. */
    public static void handleAbeCommand(Context context, Intent intent) {
        Logger2.info(TAG, "handleAbeCommand ", intent);
    }
}
