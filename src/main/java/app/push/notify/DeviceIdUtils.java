/*
 * Static accessors for device identifiers, each using the push core's context. getImei depends on
 * isImeiUsable, which combines a client helper-config permission with a server-configurable
 * maximum Android API level. getGuid, getOaid and getVaid2 query IdentifierManager only when it
 * reports support, and fall back to an empty string on any Throwable.
 */
package app.push.notify;

import android.content.Context;
import android.os.Build;

import com.vivo.identifier.IdentifierManager;
import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import app.push.ImeiHelper;
import app.util2.Logger2;

public class DeviceIdUtils {

    public static String getImei() {
        Context context = PushCoreController.getInstance().getContext();
        if (!isImeiUsable()) {
            Logger2.d("DeviceIdUtils", "can not use imei ");
            // Returns an empty string rather than null when IMEI use is not allowed.
            return "";
        }
        return ImeiHelper.getImei(context);
    }

    public static String getGuid() {
        // Stays empty when the manager is unsupported or the call throws; otherwise it holds the
        // value IdentifierManager returns.
        String imeiErrorCode = "";
        try {
            Context context = PushCoreController.getInstance().getContext();
            if (!IdentifierManager.isSupported(context)) {
                Logger2.d("DeviceIdUtils", " getGuid() isUnSupported  ");
            } else {
                imeiErrorCode = IdentifierManager.getGUID(context);
            }
        } catch (Throwable e) {
            Logger2.warn("DeviceIdUtils", " getGuid() " + e);
        }
        return imeiErrorCode;
    }

    public static String getOaid() {
        String imeiErrorCode = "";
        try {
            Context context = PushCoreController.getInstance().getContext();
            if (!IdentifierManager.isSupported(context)) {
                Logger2.d("DeviceIdUtils", " getOaid() isUnSupported  ");
            } else {
                imeiErrorCode = IdentifierManager.getOAID(context);
            }
        } catch (Throwable e) {
            Logger2.warn("DeviceIdUtils", " getOaid() " + e);
        }
        return imeiErrorCode;
    }

    public static String getVaid2() {
        String imeiErrorCode = "";
        try {
            Context context = PushCoreController.getInstance().getContext();
            if (!IdentifierManager.isSupported(context)) {
                Logger2.d("DeviceIdUtils", " getVaid() isUnSupported  ");
            } else {
                imeiErrorCode = IdentifierManager.getVAID(context);
            }
        } catch (Throwable e) {
            Logger2.warn("DeviceIdUtils", " getVaid() " + e);
        }
        return imeiErrorCode;
    }

    public static boolean isImeiUsable() {
        // A helper config that is present and forbids IMEI decides the result on its own; a
        // missing helper config imposes no restriction.
        if (DependencyManager.getInstance().getHelperConfig()  != null) {
            if (!(DependencyManager.getInstance().getHelperConfig()).isAllowGetIMEI()) {
                Logger2.d("DeviceIdUtils", "get isCanUseImei error cp tell us do not use it ");
                return false;
            }
        }

        // The default ceiling is API 28; a present server config may replace it and receives 28 as
        // its fallback. Example: with no server config, a device at API 29 gets false and one at
        // API 28 gets true.
        int apiLevel = 28;
        if (DependencyManager.getInstance().getServerConfig() != null) {
            apiLevel = (DependencyManager.getInstance().getServerConfig()).getUseImeiMaxAndroidApiLevel(apiLevel);
            Logger2.d("DeviceIdUtils", "get isCanUseImei apiLevel= " + apiLevel);
        }
        if (Build.VERSION.SDK_INT <= apiLevel) {
            return true;
        }
        return false;
    }
}
