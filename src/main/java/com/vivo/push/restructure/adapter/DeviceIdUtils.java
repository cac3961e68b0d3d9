/*
 * Collects device identifiers. The IMEI is gated by a helper-config permission and by an Android
 * API-level ceiling, and VAID, OAID and GUID are read through IdentifierManager. Each getter takes
 * its context from the PushCoreController singleton and returns an empty string when the
 * identifier may not or cannot be read. isNeedStopServiceByDevicesId combines the IMEI gate, the
 * IMEI value and the VAID stored in core settings.
 */
package com.vivo.push.restructure.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.identifier.IdentifierManager;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.vivoannotations.NoPorGuard;
import app.push.DependencyManager;
import app.push.ImeiHelper;
import app.util2.Logger2;

@NoPorGuard
public class DeviceIdUtils {

    private static final String TAG = "DeviceIdUtils";

    /**
     * Default IMEI ceiling: with it, API 28 passes and API 29 or higher fails unless a server
     * config gives another level.
     */
    private static final int DOMESTIC_USE_IMEI_MAX_ANDROID_API_LEVEL_DEFAULT = 28;

    /**
     * ImeiHelper is only reached after isCanUseImei agrees; a refusal returns an empty string
     * without touching it.
     */
    public static String getDeviceId() {
        Context context = PushCoreController.getInstance().getContext();
        if (!isCanUseImei()) {
            Logger2.info(TAG, "can not use imei ");
            return "";
        }
        return ImeiHelper.getImei(context);
    }

    /**
     * An unsupported device and any Throwable both end in an empty string, because vaid starts
     * empty and only a successful read replaces it.
     */
    public static String getVaid() {
        String vaid = "";
        try {
            Context appContext = PushCoreController.getInstance().getContext();
            if (!IdentifierManager.isSupported(appContext)) {
                Logger2.info(TAG, " getVaid() isUnSupported  ");
                return "";
            }
            vaid = IdentifierManager.getVAID(appContext);
        } catch (Throwable e) {
            Logger2.error(TAG, " getVaid() " + e);
        }
        return vaid;
    }

    /**
     * The support check runs before the read, and a failure inside the try leaves oaid at its
     * empty starting value.
     */
    public static String getOaid() {
        String oaid = "";
        try {
            Context appContext = PushCoreController.getInstance().getContext();
            if (!IdentifierManager.isSupported(appContext)) {
                Logger2.info(TAG, " getOaid() isUnSupported  ");
                return "";
            }
            oaid = IdentifierManager.getOAID(appContext);
        } catch (Throwable e) {
            Logger2.error(TAG, " getOaid() " + e);
        }
        return oaid;
    }

    /**
     * Same guard and fallback as the other identifier getters: unsupported or failing reads give
     * an empty string.
     */
    public static String getGuid() {
        String guid = "";
        try {
            Context appContext = PushCoreController.getInstance().getContext();
            if (!IdentifierManager.isSupported(appContext)) {
                Logger2.info(TAG, " getGuid() isUnSupported  ");
                return "";
            }
            guid = IdentifierManager.getGUID(appContext);
        } catch (Throwable e) {
            Logger2.error(TAG, " getGuid() " + e);
        }
        return guid;
    }

    /**
     * There are two gates, checked in order. A helper config that forbids IMEI returns false at
     * once, and a missing helper config skips this gate. Then SDK_INT must not exceed the ceiling:
     * for example, SDK_INT 30 against a server level of 29 gives false.
     */
    public static boolean isCanUseImei() {
        if (DependencyManager.getInstance().getHelperConfig() != null) {
            if (!DependencyManager.getInstance().getHelperConfig().isAllowGetIMEI()) {
                Logger2.info(TAG, "get isCanUseImei error cp tell us do not use it ");
                return false;
            }
        }
        // 没有监控配置时，按默认的最高 API 等级判断
        int apiLevel = DOMESTIC_USE_IMEI_MAX_ANDROID_API_LEVEL_DEFAULT;
        // A present server config supplies the ceiling, with 28 passed as its fallback.
        if (DependencyManager.getInstance().getServerConfig() != null) {
             apiLevel = DependencyManager.getInstance().getServerConfig().getUseImeiMaxAndroidApiLevel(DOMESTIC_USE_IMEI_MAX_ANDROID_API_LEVEL_DEFAULT);
            Logger2.info(TAG, "get isCanUseImei apiLevel= " + apiLevel);
        }
        return Build.VERSION.SDK_INT <= apiLevel;
    }

    public static boolean isNeedStopServiceByDevicesId() {
        String versionId = DependencyManager.getInstance().getCoreSettings().getVaid();
        Logger2.info(TAG, "isNeedStopServiceByDevicesId vaid isempty ?= " + TextUtils.isEmpty(versionId));
        // isCanUseImei is evaluated first, so when IMEI use is barred the result is false and
        // getDeviceId is never called; true needs all three conditions.
        return isCanUseImei() && TextUtils.isEmpty(getDeviceId()) && TextUtils.isEmpty(versionId);
    }


}
