/*
 * Collects device facts: system properties read by reflection, identifiers from core settings, CPU
 * ABI, screen and lock state, orientation, and a server-configured match list of custom devices.
 * The custom-device and arm64 answers are cached in static Boolean fields that start null.
 * isCustomDevice computes its answer once through isCustomPushDisabled, which recomputes and
 * rewrites the shared cache on every direct call.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.receiver.ScreenStatusReceiver;
import com.vivo.push.restructure.receiver.UnLockReceiver;
import com.vivo.pushcommon.model.CustomPhoneConfig;

import java.lang.reflect.Method;
import java.util.List;

import app.push.DependencyManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static Boolean customPhoneCache = null;    // 是否属于定制厂商白名单设备
    private static Boolean arm64Cache = null;

    /**
     * Calls android.os.SystemProperties.get(String) through reflection. A missing class or method,
     * an invoke failure, or a null or empty value all give fallback.
     */
    public static String getSystemProperty(String name, String fallback) {
        String value = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method systemPropertiesClassGetMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class});
            value = (String) systemPropertiesClassGetMethod.invoke(null, new Object[]{name});
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
        return (value == null || value.length() == 0) ? fallback : value;
    }

    /**
     * Returns an empty string if the settings lookup throws an Exception; getGaid below also
     * catches Errors.
     */
    public static String getGuid() {
        String o;
        try {
            o = DependencyManager.getInstance().getCoreSettings().getGuid();
        } catch (Exception e1) {
            Logger2.exception(TAG, e1);
            o = "";
        }
        return o;
    }

    public static String getGaid() {
        String o;
        try {
            o = DependencyManager.getInstance().getCoreSettings().getGaid();
        } catch (Throwable th) {
            Logger2.exception(TAG, th);
            o = "";
        }
        return o;
    }


    /**
     * 是否属于定制厂商白名单设备
     */
    public static boolean isCustomPushDisabled() {
        // The cache is reset first, so an empty or missing config list leaves false cached. A
        // device matches when any entry's value equals the system property named by its key, with
        // an unset property read as "unknown".
        customPhoneCache = false;
        List<CustomPhoneConfig> customPhone = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getCustomPhone();
        if (CollectionUtils.isEmpty(customPhone)) {
            return customPhoneCache;
        }

        for (CustomPhoneConfig cp : customPhone) {
            if (TextUtils.equals(cp.getPropertyValue(), DeviceUtil.getSystemProperty(cp.getPropertyKey(), "unknown"))) {
                Logger2.d(TAG, "this device support disable push engine net");
                customPhoneCache = true;
                break;
            }
        }
        return customPhoneCache;
    }

    public static boolean isArm64Device() {
        // Computed once from Build.SUPPORTED_ABIS; true when any listed ABI is arm64-v8a.
        if (arm64Cache != null) {
            return arm64Cache.booleanValue();
        }
        arm64Cache = false;
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) {
                arm64Cache = true;
                break;
            }
        }
        return arm64Cache.booleanValue();
    }

    /**
     * The device counts as in use only when the screen receiver reports the screen on and the
     * unlock receiver reports it unlocked.
     */
    public static boolean isDeviceInUse() {
        boolean isDeviceInUse = ScreenStatusReceiver.getInstance().isScreenOn() && !UnLockReceiver.getInstance().isLocked();
        Logger2.info(TAG, "isDeviceInUse: " + isDeviceInUse);
        return isDeviceInUse;
    }

    /**
     * The first call runs isCustomPushDisabled and caches its answer. Later calls return the
     * cache, which a direct isCustomPushDisabled call can change.
     */
    public static boolean isCustomDevice() {
        boolean res = false;
        if (customPhoneCache != null) {
            return customPhoneCache.booleanValue();
        }
        customPhoneCache = isCustomPushDisabled();
        if (customPhoneCache) {
            res = true;
        }
        return res;
    }

    /**
     * Returns the Configuration orientation constant of the core controller's context.
     */
    public static int getOrientation() {
        return PushCoreController.getInstance().getContext().getResources().getConfiguration().orientation;
    }

    /**
     * The default "no" applies when the property is missing; only the exact value "yes" counts.
     */
    public static boolean isOverseas() {
        if (getSystemProperty("ro.vivo.product.overseas", "no").equals("yes")) {
            return true;
        }
        return false;
    }
}
