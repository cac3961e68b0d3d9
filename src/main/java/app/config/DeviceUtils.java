/*
 * Answers device capability and state questions from system properties, Settings values, feature
 * flags and other packages' metadata, all as static calls. Several answers are cached in static
 * nullable fields, where null means not yet checked. Once a cached answer is set, even a false
 * caused by a failed probe, it is kept for the life of the process. The ROM version comes from
 * RomVersionProvider first, with a fallback that parses a system property; getRomVersion and
 * getMinorVersion share that fallback. Methods that read Settings go through
 * PushContext.getContext, so a usable context must already exist.
 */
package app.config;

import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.util.List;

import app.info.AppInfoManager;
import app.notification.NotificationManagerDelegate;
import app.util2.AppLogger;
import app.util2.NetUtils;
import app.util2.StringUtils;
import feature.RomVersionProvider;
import device.DeviceNameProvider;
import push.flow.PushEngineFlowMeter;
import sysprop.PropertyReader;
import telephony.TelephonyManagerDelegate;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * Lazy caches: null means not yet checked, and after the first call each field keeps that
     * answer until the process ends.
     */
    private static Boolean supportVosPushNotification;
    private static Boolean supportExpandDisplay;
    private static Boolean supportDropAndRecover;
    private static Boolean supportVpushCustomGroup;
    private static Boolean supportIconAndReportButtonClick;

    private static Boolean supportLocalNotificationControl;
    private static Boolean supportVivoCustomViewStyle;
    private static Integer originalNotificationVersion = null;
    private static Integer superXVersion = null;
    private static String deviceName = null;

    /**
     * True only when ro.crypto.type is exactly "file"; an unset or different value gives false.
     */
    public static boolean isFileEncrypted() {
        String value = PropertyReader.getProperty("ro.crypto.type");
        return "file".equals(value);
    }

    /**
     * getPushVersion returns 0 for a missing or unreadable property, so that case is false; "3.9"
     * is false and "4" is true.
     */
    public static boolean isPushVersion4OrAbove() {
        float pushSdkVersion = getPushVersion();
        return pushSdkVersion >= 4;
    }

    /**
     * Overseas builds are gated on platform SDK level 36, others on ROM version; ROM text "15.0"
     * gives 15.0, which is below 16, so false.
     */
    public static boolean isSupportVivoNotificationStyle() {
        if (DeviceUtils.isOverseas()) {
            return Build.VERSION.SDK_INT >= 36;
        } else {
            return DeviceUtils.getRomVersion() >= 16;
        }
    }

    /**
     * Probes by reflectively instantiating the nested Notification class. Any of the three caught
     * exceptions caches false. The cached answer is logged on every call.
     */
    public static boolean isSupportVivoCustomViewStyle() {
        if (supportVivoCustomViewStyle == null) {
            try {
                Object instance = ReflectUtils.newInstanceByName("android.app.Notification$VivoCustomViewStyle");
                supportVivoCustomViewStyle = instance != null;
            } catch (InstantiationException | ClassNotFoundException | IllegalAccessException ignored) {
                supportVivoCustomViewStyle = false;
            }
        }
        AppLogger.debug(TAG, StringUtils.concat("isSupportVivoCustomViewStyle: ", supportVivoCustomViewStyle));
        return supportVivoCustomViewStyle;
    }

    /**
     * Reads integer metadata from the systemui package, with -1 when the key is absent, so 1 or
     * above means supported; the answer is then cached.
     */
    public static boolean isSupportVosPushNotification() {
        if (supportVosPushNotification != null) {
            return supportVosPushNotification;
        }
        int version = AppUtils.getMetaDataInt("com.android.systemui", "vos_push_notification_feature_version", -1);
        AppLogger.info(TAG, StringUtils.concat("vos_push_notification_feature_version: ", version));
        supportVosPushNotification = version >= 1;
        return supportVosPushNotification;
    }

    /**
     * True when setup is complete, or the agreement flag is set, or the SDK is below 34 whatever
     * the settings say. The agreement key differs on overseas builds. For example, SDK 33 with
     * both settings at 0 still gives true.
     */
    public static boolean isSetupOrAgreed() {

        int userSetupComplete = Settings.Secure.getInt(
                PushContext.getContext().getContentResolver(), "user_setup_complete", 0);

        String key;
        if (DeviceUtils.isOverseas()) {
            key = "service_explain_agreement_agree";
        } else {
            key = "service_explain_agree";
        }

        int isAgree = Settings.System.getInt(PushContext.getContext().getContentResolver(), key, 0);

        AppLogger.info(TAG, StringUtils.concat("isUserSetupComplete: ", userSetupComplete, " isAgree: ", isAgree));

        boolean isUserSetupComplete = userSetupComplete != 0 || isAgree != 0 || Build.VERSION.SDK_INT < 34;

        return isUserSetupComplete;
    }

    /**
     * getInt without a default throws when the setting is missing, and that case returns 1. A
     * stored 1 maps to 2; any other stored value maps to 1.
     */
    public static int getVivoPushShowedOutsideState() {
        try {
            return (Settings.Secure.getInt(PushContext.getContext().getContentResolver(), "support_vivo_push_showed_outside") == 1) ? 2 : 1;
        } catch (Settings.SettingNotFoundException e) {
            AppLogger.error(DeviceUtils.TAG, e);
            return 1;
        }
    }

    /**
     * The "version" attribute defaults to "-1", so a device without the feature parses to -1 and
     * gives false. Any Throwable, such as a non-numeric value, caches false.
     */
    public static boolean isSupportLocalNotificationControl() {
        if (supportLocalNotificationControl == null) {
            try {
                String value = FtFeature.getFeatureAttribute("vivo.opt.notification.local_notification_control",
                        "version", "-1");
                AppLogger.debug(TAG, "supportLocalNotificationControl value is " + value);
                supportLocalNotificationControl = Integer.parseInt(value) >= 1;
            } catch (Throwable e) {
                AppLogger.error(TAG, "supportLocalNotificationControl", e);
                supportLocalNotificationControl = false;
            }
        }
        AppLogger.debug(TAG, StringUtils.concat("supportLocalNotificationControl: ", supportLocalNotificationControl));
        return supportLocalNotificationControl;
    }

    /**
     * Unlike isSetupOrAgreed, this needs the value to be exactly 1 and ignores the agreement flag
     * and the SDK level. A failed read gives false.
     */
    public static boolean isUserSetupComplete() {
        int userSetupComplete;
        try {
            userSetupComplete = Settings.Secure.getInt(
                    PushContext.getContext().getContentResolver(), "user_setup_complete", 0);
        } catch (Exception e) {
            AppLogger.error(TAG, "Get Settings.Secure user_setup_complete failed!!!", e);
            return false;
        }
        return userSetupComplete == 1;
    }

    /**
     * Stamps the first time this code runs with a network connection and stores it under
     * "newPhoneTime". Until that happens it returns 0; after that it returns the stored time.
     */
    public static long getNewPhoneTime() {
        long firstInitTime = PushInfoStore.getInstance().getLong("newPhoneTime", 0);
        if (firstInitTime == 0 && NetUtils.isNetworkConnected(PushContext.getContext())) {
            long currentTime = System.currentTimeMillis();
            PushInfoStore.getInstance().putLong("newPhoneTime", currentTime);
            return currentTime;
        }
        return firstInitTime;
    }

    /**
     * Returns the literal text "NULL" when the property is unset.
     */
    public static String getDynType() {
        return PropertyReader.getPropertyWithDefault("ro.vivo.dyn.type", "NULL");
    }

    /**
     * Subscriber id for the SIM slot that PushEngineFlowMeter currently reports.
     */
    public static String getDeviceIdentifier() {
        return TelephonyManagerDelegate.getInstance().getSubscriberId(PushEngineFlowMeter.getInstance().getSimSlot());
    }

    public static String getProductModel() {
        return PropertyReader.getProperty("ro.vivo.product.model");
    }

    /**
     * A null or empty name from the provider is replaced with "phone", so after the first call the
     * cached value is never null.
     */
    public static String getDeviceName() {
        if (deviceName != null) {
            return deviceName;
        }
        deviceName = DeviceNameProvider.getInstance().getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "phone";
        }
        return deviceName;
    }

    /**
     * 获取原生通知栏版本号，字段：superx_notification_version
     */
    public static int getOriginalNotificationVersion() {
        // Read once and cached, with -1 when systemui lacks the metadata; the value is logged on
        // every call.
        if (originalNotificationVersion == null) {
            String pkg = "com.android.systemui";
            String key = "superx_notification_version";
            originalNotificationVersion = AppUtils.getMetaDataInt(pkg, key, -1);
        }
        AppLogger.info(TAG, StringUtils.concat("getOriginalNotificationSupportVersion superx_notification_version: ",
                originalNotificationVersion));
        return originalNotificationVersion;
    }

    public static String getProductVersion() {
        return PropertyReader.getProperty("ro.vivo.product.version");
    }

    /**
     * get notification support level of the current device.
     *
     * @return: 0 not supported
     *          1 supported
     *          2 supported with push version 4 or above
     */
    public static int getNotificationSupportLevel() {
        // A push version of 0, meaning missing or unreadable, means unsupported. Above API 26 the
        // push version must be at least 3; otherwise 1 is enough. If com.iqoo.secure is installed
        // with a version code below 440400, support survives only on ROM 2.5, 2.6 or 3.1 with a
        // version code above 3421. Example: push 4.0, SDK 30, version code 5000, ROM 3.1 gives 2;
        // the same case on ROM 4.0 gives 0.
        boolean support = false;
        float pushVersion = getPushVersion();
        if (pushVersion != 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                support = pushVersion >= 3;
            } else {
                support = pushVersion >= 1;
            }
        }
        // When this lookup returns null, the version-code check below is skipped and the push and
        // SDK result stands.
        AppInfo info = AppInfoManager.getInstance().getAppInfo(AppUtils.getMyUserId(), "com.iqoo.secure");
        // 继续判断当前 iqoo 版本是否合法。
        if (support && info != null) {
            try {
                float romVersion = getRomVersion();
                if (info.getVersionCode() < 440400) {
                    // The exact float comparison holds because parseFloat("3.1") yields the same
                    // float as the literal 3.1f.
                    if (romVersion == 2.6f || romVersion == 3.1f || romVersion == 2.5F) {
                        // iqoo版本不大于 3421 就不支持。
                        support = info.getVersionCode() > 3421 ? true : false;
                    } else {
                        support = false;
                    }
                }
            } catch (Exception e) {
                // Any failure while checking the ROM or the version code counts as unsupported.
                support = false;
            }
        }
        if (support) {
            return pushVersion >= 4 ? 2 : 1;
        }
        return 0;
    }

    /**
     * Callers treat the 0 returned on any parse failure as "no push support".
     */
    private static float getPushVersion() {
        try {
            String value = PropertyReader.getPropertyWithDefault("persist.vivo.push.version", "0");
            float local = Float.parseFloat(value);
            return local;
        } catch (Exception e) {
        }
        return 0.0F;
    }

    public static String getRegionVersion(String defaultVal) {
        return PropertyReader.getPropertyWithDefault("ro.vivo.system.region.version", defaultVal);
    }

    /**
     * Get rom version for current device
     *
     * @return: like Rom4.0 will return 4.0.
     */
    public static float getRomVersion() {
        // Provider text such as "4.0" is parsed directly. Only when it is empty is the property
        // split on "_" and its second field parsed, so "x_3.1" gives 3.1. Text like "15.0.3" fails
        // parseFloat and returns 0.0 without reaching the property fallback.
        String version = RomVersionProvider.getInstance().getVersion();
        try {
            if (!TextUtils.isEmpty(version)) {
                return Float.parseFloat(version);
            }
            String property = PropertyReader.getProperty("ro.vivo.rom.version");
            List<String> list = StringUtils.split(property, "_");
            if (list.size() >= 2) {
                return Float.parseFloat(list.get(1));
            }
        } catch (Exception e) {
            // ignore; default return is 0.0.
        }
        return 0.0f;
    }

    /**
     * Minor ROM version: the third dotted part of the same version text ("15.0.3" gives 3), 0
     * where the text has none or cannot be read.
     */
    public static int getMinorVersion() {
        // Uses the same fallback as getRomVersion. Text with fewer than three dotted parts, such
        // as "4.0", gives 0.
        String version = RomVersionProvider.getInstance().getVersion();
        try {
            if (TextUtils.isEmpty(version)) {
                List<String> list = StringUtils.split(PropertyReader.getProperty("ro.vivo.rom.version"), "_");
                version = list.size() >= 2 ? list.get(1) : "";
            }
            List<String> parts = StringUtils.split(version, ".");
            if (parts.size() >= 3) {
                return Integer.parseInt(parts.get(2).trim());
            }
        } catch (Exception e) {
            // ignore; default return is 0.
        }
        return 0;
    }

    /**
     * Same overseas-dependent key that isSetupOrAgreed reads, so an observer on this Uri follows
     * that flag.
     */
    public static Uri getAgreementUri() {
        String name;
        if (DeviceUtils.isOverseas()) {
            name = "service_explain_agreement_agree";
        } else {
            name = "service_explain_agree";
        }
        return Settings.System.getUriFor(name);
    }

    /**
     * Fetched once from NotificationManagerDelegate and cached.
     */
    public static int getSuperXVersion() {
        if (superXVersion != null) {
            return superXVersion;
        }
        superXVersion = NotificationManagerDelegate.getInstance().getSuperXVersion();
        AppLogger.info(TAG, StringUtils.concat("getSuperXVersion: ", superXVersion));
        return superXVersion;
    }


    /**
     * Not cached, so the metadata is read on every call; -1 when the key is absent.
     */
    public static int getKillPackageVersion() {
        String package1 = "com.vivo.abe";
        String key = "kill_package_for_vpush";
        int version = AppUtils.getMetaDataInt(package1, key, -1);
        AppLogger.info(TAG, StringUtils.concat("SupportKillPkgVersion from abe : ", version));
        return version;
    }

    /**
     * Falls back to 0 when the property is unset or not an integer.
     */
    public static int getCurrentUserId() {
        int userId = 0;
        try {
            String userIdStr = PropertyReader.getPropertyWithDefault("persist.sys.currentuser", "0");
            userId = Integer.parseInt(userIdStr);
        } catch (Exception obj) {
        }
        return userId;
    }

    public static boolean isAndroid13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Only the exact value "1" counts as booted.
     */
    public static boolean isBootCompleted() {
        String state = PropertyReader.getProperty("sys.boot_completed");
        return "1".equals(state);
    }

    /**
     * 是否支持Drop+恢复
     */
    public static boolean isDropAndRecover() {
        // Reads the same systemui key as isExpandDisplay and isIconAndReportButtonClickSupported,
        // with thresholds 3, 1 and 2. A version of 2 enables expand and icon click but not this.
        // Each of the three caches its own answer.
        if (supportDropAndRecover != null) {
            return supportDropAndRecover;
        }

        int version = AppUtils.getMetaDataInt("com.android.systemui", "push_notification_feature_version", -1);
        AppLogger.info(TAG, StringUtils.concat("isDropAndRecover: ", version));
        supportDropAndRecover = version >= 3;
        return supportDropAndRecover;
    }

    public static boolean isExpandDisplay() {
        if (supportExpandDisplay != null) {
            return supportExpandDisplay;
        }
        int version = AppUtils.getMetaDataInt("com.android.systemui", "push_notification_feature_version", -1);
        AppLogger.info(TAG, StringUtils.concat("isExpandDisplay push_notification_feature_version: ", version));
        supportExpandDisplay = version >= 1;
        return supportExpandDisplay;
    }

    /**
     * Any Throwable from the feature query caches false.
     */
    public static boolean isSupportVpushCustomGroup() {
        if (supportVpushCustomGroup != null) {
            return supportVpushCustomGroup;
        }
        try {
            boolean enabled = FtFeature.isFeatureSupport("vivo.opt.notification.vpush_custom_group");
            supportVpushCustomGroup = enabled;
        } catch (Throwable e) {
            AppLogger.error(TAG, e);
            supportVpushCustomGroup = false;
        }
        return supportVpushCustomGroup;
    }

    /**
     * 是否支持图标和上报按钮的点击效果
     */
    public static boolean isIconAndReportButtonClickSupported() {
        if (supportIconAndReportButtonClick != null) {
            return supportIconAndReportButtonClick;
        }
        int version = AppUtils.getMetaDataInt("com.android.systemui", "push_notification_feature_version", -1);
        AppLogger.info(TAG, StringUtils.concat("isIconAndReportButtonClick push_notification_feature_version : ",
                version));
        supportIconAndReportButtonClick = version >= 2;
        return supportIconAndReportButtonClick;
    }

    public static boolean isMtkSolution() {
        String mtk = PropertyReader.getProperty("ro.vivo.product.solution");
        return "MTK".equals(mtk);
    }

    /**
     * Only the exact value "yes" counts as overseas.
     */
    public static boolean isOverseas() {
        String overseas = PropertyReader.getProperty("ro.vivo.product.overseas");
        return "yes".equals(overseas);
    }

    /**
     * Overseas builds always get false without querying the feature.
     */
    public static boolean isInNotificationWhitelist() {
        if (!isOverseas()) {
            try {
                return FtFeature.isFeatureSupport("vivo.software.new.notification.whitelist");
            } catch (Throwable e) {
                AppLogger.error(TAG, e);
                return false;
            }
        }
        return false;
    }

    /**
     * Before API 24, or without file-based encryption, boot completion is enough. Otherwise the
     * property for user 0's credential-encrypted storage must read exactly "true".
     */
    public static boolean isStorageReady() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isFileEncrypted()) {
            // 不存在 file-based+credential-encrypted
            return isBootCompleted();
        }

        String state = PropertyReader.getProperty("sys.user.0.ce_available");
        return "true".equals(state);
    }

    /**
     * Reads only the service_explain_agree key, whatever isOverseas returns. The value must be
     * exactly 1, and a failed read gives false.
     */
    public static boolean isServiceExplainAgreed() {
        int isAgree;
        try {
            isAgree = Settings.System.getInt(
                    PushContext.getContext().getContentResolver(), "service_explain_agree", 0);
        } catch (Exception e) {
            AppLogger.error(TAG, "Get Settings.System service_explain_agree failed!!!", e);
            return false;
        }
        return isAgree == 1;
    }

}
