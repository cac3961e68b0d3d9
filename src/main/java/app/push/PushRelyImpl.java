/*
 * Implements PushConfig as the bridge between the push core and the platform. It resolves
 * per-package app ids and api keys, reads and toggles notification permission through the hidden
 * notification service, and packs device and feature capabilities into integer bit flags. App ids
 * and keys come first from a static cache shared by every instance, then from manifest meta-data
 * or the stored subscription record, and a lookup that misses the cache writes its answer back.
 * The system-version check and the split-push check are each computed once and memoised on the
 * instance.
 */
package app.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttMsgDispatcher;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.PushRecord;
import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.vzstd.ZstdExtUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.crypto.CallerPackageUtils;
import app.crypto.ExtensionPushUtil;
import app.message.ExceptionMsgReporter;
import app.settings.HideSystemSettings;
import app.sleepmode.SleepModeManager;
import app.subscribe2.AppInfoEntry;
import app.superpower.SuPowerController;
import app.util.AppUsageStatsManager;
import app.util2.CollectionUtils;
import app.util2.DeviceFlags;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.PackageSelector;

public class PushRelyImpl implements PushConfig {
    private static final String TAG = "PushRelyImpl";
    /**
     * Static, so every PushRelyImpl shares it; keyed by package name, with entries mutated in
     * place and then re-put. An entry whose key or id is empty counts as a miss, so a package that
     * resolves to "" reruns the slower lookup on every call.
     */
    private static Map<String, AppInfoEntry> appInfoCache = new ConcurrentHashMap();
    /**
     * Resolved lazily from notificationService's class on the first isNotificationsEnabled call
     * and reused afterwards; stays null if that lookup throws, so the next call tries again.
     */
    private Method areNotificationsEnabledMethod;
    /**
     * Resolved lazily on the first disableNotificationGrouping call and reused afterwards, in the
     * same way as areNotificationsEnabledMethod.
     */
    private Method disableGroupingMethod;
    /**
     * Null until isSystemVersionMatched first runs; afterwards it keeps that first answer for this
     * instance's lifetime.
     */
    private Boolean systemVersionMatched = null;
    /**
     * Null means not yet computed. It is volatile so a value set on one thread is visible to
     * others, and a false result is memoised just like true.
     */
    private volatile Boolean separatePushSupported = null;

    private PushSettings pushConfig;
    private NotificationManager notificationManager;
    /**
     * Object returned by NotificationManager.getService(). It stays null when the constructor's
     * reflection fails, and then isNotificationsEnabled and disableNotificationGrouping return
     * false.
     */
    private Object notificationService;
    /**
     * Despite its name, holds the SuPowerController; it is queried for the SuPower state bit and
     * the SuPower support bit.
     */
    private SuPowerController deviceInfo;
    private DeviceInfoProvider switchHelper;
    private AppUsageStatsManager pushStore;

    /**
     * Stores the collaborators, then fetches the notification manager and its service object
     * through reflection. The listed reflection exceptions are only logged: construction still
     * succeeds, and notificationService is left null.
     */
    public PushRelyImpl(final PushSettings pmConfig, final SuPowerController superPowerStatistic, final DeviceInfoProvider di, final AppUsageStatsManager ps) {
        pushConfig = pmConfig;
        deviceInfo = superPowerStatistic;
        switchHelper = di;
        pushStore = ps;
        try {
            notificationManager = (NotificationManager) PushCoreController.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // hidden INotificationManager binder behind NotificationManager
            notificationService = ReflectUtils.invokeMethodByName(notificationManager, "getService", null);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            Logger2.error(TAG, "PushRelyImpl", e);
        }
    }

    /**
     * Prefers the "com.vivo.push.app_id" meta-data entry and falls back to plain "app_id",
     * returning "" when neither exists. Values are converted with toString, so a meta-data integer
     * 12345 comes back as "12345".
     */
    private String readAppId(final Context context, final String pkgName) {
        final Object objVal = CollectionUtils.getMetaData(context, pkgName, "com.vivo.push.app_id");
        if (objVal != null) {
            return objVal.toString();
        } else {
            final Object objNewVal = CollectionUtils.getMetaData(context, pkgName, "app_id");
            if (objNewVal != null) {
                return objNewVal.toString();
            }
        }
        return "";
    }

    /**
     * Same two-step meta-data lookup as readAppId, using "com.vivo.push.api_key" first and
     * "api_key" second; returns "" when neither is present.
     */
    private String readAppKey(final Context context, final String pkgName) {
        final Object objVal = CollectionUtils.getMetaData(context, pkgName, "com.vivo.push.api_key");
        if (objVal != null) {
            return  objVal.toString();
        } else {
            final Object objNewVal = CollectionUtils.getMetaData(context, pkgName, "api_key");
            if (objNewVal != null) {
                return objNewVal.toString();
            }
        }
        return "";
    }

    /**
     * Looks up the AppInfo for the package under the given uid and returns the uid it records.
     * Returns -1 for an empty package or when no AppInfo is found, and callers pass that -1 on
     * unchanged.
     */
    private int getAppUid(final int uid, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            AppInfo appinfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, uid);
            if (appinfo != null) {
                return appinfo.getUid();
            }
        }
        return -1;
    }

    /**
     * Compares the version name stored in PushSettings with the running system's. On a mismatch it
     * overwrites the stored value before returning false, so after an OS change only the first
     * check reports false and later instances see a match.
     */
    private Boolean checkSystemVersion() {
        final String systemVersionName = DeviceInfo.getSystemVersionName();
        final String localSystemVersionName = pushConfig.getBuildVersionNumber();
        Logger2.d(TAG, "systemVersionName = " + systemVersionName + " localSystemVersionName = " + localSystemVersionName);
        final boolean same = TextUtils.equals(localSystemVersionName, systemVersionName);
        if (!same) {
            Logger2.d(TAG, " elapsedRealtime more than DDT systemVersionName " + systemVersionName);
            pushConfig.setBuildVersionNumber(systemVersionName);
        }
        return same;
    }

    private boolean isSeparatePushSupported() {
        if (separatePushSupported != null) {
            return separatePushSupported;
        }
        // API 31 through 34 count as supported only when the system push-config provider resolves.
        // API 35 and above are always supported, and below 31 the method falls through to false.
        // Because false is cached, a provider that appears later is not noticed by this instance.
        if (Build.VERSION.SDK_INT >= 31 && Build.VERSION.SDK_INT < 35) {
            if (PushInterfaceManager.getInstance().resolveContentProviderAsUser("com.vivo.push.sdk.service.SystemPushConfig", 128, 999) != null) {
                Logger2.d(TAG, "os_support_push_separate_app");
                separatePushSupported = true;
                return separatePushSupported;
            }
        } else if (Build.VERSION.SDK_INT >= 35) {
            separatePushSupported = true;
            return separatePushSupported;
        }
        separatePushSupported = false;
        return separatePushSupported;
    }

    @Override
    public String getAppKey(final String pkg) {
        String appkey = "";
        if (TextUtils.isEmpty(pkg)) {
            return appkey;
        }
        final AppInfoEntry entry = appInfoCache.get(pkg);
        if (entry != null) {
            appkey = entry.getAppKey();
            if (!TextUtils.isEmpty(appkey)) {
                return appkey;
            }
        }
        appkey = readAppKey(PushCoreController.getInstance().getContext(), pkg);
        Logger2.d(TAG, "getAppKey() success!!! mata-data  packageName = " + pkg + " appkey " + appkey);
        if (TextUtils.isEmpty(appkey)) {
            final PushRecord record = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(pkg);
            if (null != record && !TextUtils.isEmpty(record.getKey())) {
                Logger2.d(TAG, "getAppKey() success!!! backup  packageName = " + pkg + " appkey " + appkey);
                appkey = record.getKey();
            }
        }
        // Reuses the existing entry so that an app id already cached for the package survives when
        // only the key is updated.
        AppInfoEntry updateEntry = entry;
        if (updateEntry == null) {
            updateEntry = new AppInfoEntry();
        }
        updateEntry.setAppKey(appkey);
        appInfoCache.put(pkg, updateEntry);
        return appkey;
    }

    @Override
    public int getPushType() {
        return 1;
    }

    @Override
    public void distributeLocalMessages() {
        Logger2.d(TAG, "start distribute local messages ");
        final Context ctx = PushCoreController.getInstance().getContext();
        final String clientId = getClientId();
        final MessageStore msgCache = getPushConnection();
        if (ctx != null && !TextUtils.isEmpty(clientId) && msgCache != null) {
            Logger2.d(TAG, "distributeLocalMessages distribute local messages ");
            MqttMsgDispatcher.dispatchArrivedMessages(ctx, clientId, msgCache);
        }
    }

    @Override
    public boolean isNotificationsEnabled(final String pkg, final int uid) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.warn(TAG, "isNotificationsEnabled pkg isempty ");
            return false;
        }
        if (notificationService != null) {
            try {
                if (areNotificationsEnabledMethod == null) {
                    areNotificationsEnabledMethod = notificationService.getClass().getMethod("areNotificationsEnabledForPackage", String.class, int.class);
                    areNotificationsEnabledMethod.setAccessible(true);
                }
                final Object object = areNotificationsEnabledMethod.invoke(notificationService, pkg, uid);
                if (object != null) {
                    return (Boolean)object;
                }
            } catch (final Throwable e) {
                Logger2.error(TAG, "isNotificationsEnabled ", e);
                ExceptionMsgReporter.reportError(4, Logger2.getStackTrace(e));
            }
        } else {
            Logger2.warn(TAG, "isNotificationsEnabled but NotificationManagerService is null");
        }
        return false;
    }

    @Override
    public synchronized boolean isSystemVersionMatched() {
        if (systemVersionMatched == null) {
            systemVersionMatched = checkSystemVersion();
        }
        return systemVersionMatched;
    }

    @Override
    public void recordLastTime(final String pkg, final long timestamp) {
        pushStore.onAppActive(pkg, timestamp);
    }

    @Override
    public String fetchAppKey(final String pkg) {
        String key = "";
        if (TextUtils.isEmpty(pkg)) {
            return key;
        }
        final AppInfoEntry entry = appInfoCache.get(pkg);
        if (entry != null) {
            key = entry.getAppKey();
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
        }
        // The stored record is tried before manifest meta-data, the reverse of getAppKey.
        final PushRecord record = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(pkg);
        if (null != record && !TextUtils.isEmpty(record.getKey())) {
            key = record.getKey();
            Logger2.d(TAG, "getAppKey() success!!! backup  packageName = " + pkg + " appkey " + key);
        } else {
            key = readAppKey(PushCoreController.getInstance().getContext(), pkg);
            Logger2.d(TAG, "getAppKey() success!!! mata-data  packageName = " + pkg + " appkey " + key);
        }
        AppInfoEntry updateEntry = entry;
        if (updateEntry == null) {
            updateEntry = new AppInfoEntry();
        }
        updateEntry.setAppKey(key);
        appInfoCache.put(pkg, updateEntry);
        return key;
    }

    @Override
    public void openAlertMode(final String pkg, final int uid) {
        Intent intent = null;
        try {
            final int uid0 = getAppUid(uid, pkg);
            intent = new Intent("com.vivo.permissionmanager.notification.set");
            intent.putExtra("perState", 1);
            intent.putExtra("pkgName", pkg);
            intent.putExtra("uid", uid0);
            intent.setPackage("com.android.systemui");
            Logger2.d(TAG, "openAlertMode sendNotifyBroadcast:" + uid + "pkg : " + pkg + "uid : " + uid0);
            PushCoreController.getInstance().getContext().sendBroadcast(intent);
        } catch (final Exception e) {
            Logger2.error(TAG, "openAlertMode sendNotifyBroadcast:", e);
        }
    }

    @Override
    public String getComponentPath(final String pkg) {
        final Context ctx = PushCoreController.getInstance().getContext();
        if (TextUtils.isEmpty(pkg)) {
            DependencyManager.getInstance().getConfigHolder().logDebug(TAG, " getComponentPath pkgName isempty ");
            return "";
        }
        return (PackageSelector.isServicePackage(ctx, pkg)) ? "com.vivo.push.sdk.service.CommandService" : "com.vivo.push.sdk.service.CommandClientService";
    }

    @Override
    public void clearAppKey(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            AppInfoEntry entry = appInfoCache.get(pkg);
            if (entry != null) {
                entry.setAppKey("");
            }
        }
    }

    @Override
    public int getDeviceStateToBigData() {
        boolean state = false;
        int code = 0;
        try {
            state = deviceInfo.isSuPowerState();
            if (state) {
                code |= 0x1;
            }
            if (SleepModeManager.getInstance().isInSleepMode()) {
                code |= 0x2;
            }
        } catch (Exception e) {
            Logger2.error(TAG, " getDeviceStateToBigData error ", e);
        } finally {
            Logger2.d(TAG, " getDeviceStateToBigData code= " + code);
        }
        return code;
    }

    @Override
    public synchronized void init(Context context) {
        isSystemVersionMatched();
    }

    @Override
    public boolean verifyCallerBinder(Bundle bundle, Context ctx) {
        if (ctx == null) {
            Logger2.d(TAG, "asyncCall error : context is null");
            return false;
        }
        if (bundle == null) {
            Logger2.logWithContext(ctx, "upstage asyncCall error : bundle is null");
            return false;
        }
        int clientUid = Binder.getCallingUid();
        int clientPid = Binder.getCallingPid();
        String[] packages = CallerPackageUtils.getPackagesForCaller(ctx, clientPid, clientUid);
        String callerFromClient = bundle.getString("client_pkgname");
        if (packages == null || !Arrays.asList(packages).contains(callerFromClient)) {
            return false;
        }
        Logger2.info(TAG, "checke  binder source is success");
        return true;
    }

    @Override
    public boolean isAllowedPackage(String pkg) {
        return pushStore.isActive(pkg);
    }

    @Override
    public String getClientId() {
        return DependencyManager.getInstance().getSessionManager().getClientId();
    }

    @Override
    public int getPendingIntentFlags(boolean isImmutable) {
        if (isImmutable) {
            return 268435456;
        }
        return 335544320;
    }

    @Override
    public boolean isClientSupportNodeMonitor(final String pkg) {
        final Object objVal = CollectionUtils.getMetaData(PushCoreController.getInstance().getContext(), pkg, "com.vivo.push.support_monitor");
        if (objVal != null) {
            int support;
            try {
                support = Integer.parseInt(objVal.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error(TAG, "isClientSupportNodeMonitor() error : ", e);
                return false;
            }
            if (support == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearAppId(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            AppInfoEntry entry = appInfoCache.get(pkg);
            if (entry != null) {
                entry.setAppId("");
            }
        }
    }

    @Override
    public boolean disableNotificationGrouping(final List<String> pkgInformList, final boolean disable) {
        if (CollectionUtils.isEmpty(pkgInformList)) {
            Logger2.warn(TAG, "disableNotificationGrouping pkgInformList isempty ");
            return false;
        }
        if (notificationService == null) {
            Logger2.warn(TAG, "disableNotificationGrouping but NotificationManagerService is null");
            return false;
        }
        try {
            if (disableGroupingMethod == null) {
                disableGroupingMethod = notificationService.getClass().getMethod("disableNotificationGrouping", List.class, boolean.class);
                disableGroupingMethod.setAccessible(true);
            }
            final Object result = disableGroupingMethod.invoke(notificationService, pkgInformList, disable);
            if (result != null) {
                return (Boolean) result;
            }
            return false;
        } catch (final Throwable ex) {
            Logger2.error(TAG, "disableNotificationGrouping", ex);
            return false;
        }
    }

    @Override
    public MessageStore getPushConnection() {
        final Context context = PushCoreController.getInstance().getContext();
        if (context == null) {
            return null;
        } else {
            return MqttPushConnection.getInstance(context).getMessageCache();
        }
    }

    @Override
    public String getAppId(String pkg) {
        String appId = "";
        if (TextUtils.isEmpty(pkg)) {
            return appId;
        }
        final AppInfoEntry entry = appInfoCache.get(pkg);
        if (entry != null) {
            appId = entry.getAppId();
            if (!TextUtils.isEmpty(appId)) {
                return appId;
            }
        }
        appId = readAppId(PushCoreController.getInstance().getContext(), pkg);
        Logger2.d(TAG, "getAppid mata-data " + appId + " pkg= " + pkg);
        if (TextUtils.isEmpty(appId)) {
            final PushRecord record = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(pkg);
            if (null != record && !TextUtils.isEmpty(record.getTag())) {
                appId = record.getTag();
            }
            Logger2.d(TAG, "getAppid backup " + appId + " pkg= " + pkg);
        }
        AppInfoEntry updateEntry = entry;
        if (updateEntry == null) {
            updateEntry = new AppInfoEntry();
        }
        updateEntry.setAppId(appId);
        appInfoCache.put(pkg, updateEntry);
        return appId;
    }

    @Override
    public long getCoreSDKSupportSwitch() {
        long result = 0;
        if (DependencyManager.getInstance().getRelyProvider().isDynamicAlignEnabled()) {
            result |= 0x1;
        }
        if (HideSystemSettings.isPrivateAppNotifyEnabled()) {
            result |= 0x2;
        }
        result |= 0x4;
        if (DependencyManager.getInstance().getCoreSettings().isSdkSupportSwitch8Enabled()) {
            result |= 0xC;
        }
        result |= 0x30;
        if (DependencyManager.getInstance().getCoreSettings().isSdkSupportSwitch40Enabled()) {
            result |= 0x70;
        }
        if (DependencyManager.getInstance().getCoreSettings().isSdkSupportSwitch80Enabled()) {
            result |= 0x80;
        }

        Logger2.d(TAG, "getCoreSDKSupportSwitch:" + result);
        return result;
    }

    @Override
    public String fetchAppId(String pkg) {
        String appId = "";
        if (TextUtils.isEmpty(pkg)) {
            return appId;
        }
        final AppInfoEntry entry = appInfoCache.get(pkg);
        if (entry != null) {
            appId = entry.getAppId();
            if (!TextUtils.isEmpty(appId)) {
                return appId;
            }
        }
        final PushRecord record = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(pkg);
        if (null != record && !TextUtils.isEmpty(record.getTag())) {
            appId = record.getTag();
            Logger2.d(TAG, "getAppid backup " + appId + " pkg= " + pkg);
        } else {
            appId = readAppId(PushCoreController.getInstance().getContext(), pkg);
            Logger2.d(TAG, "getAppid mata-data " + appId + " pkg= " + pkg);
        }

        AppInfoEntry updateEntry = entry;
        if (updateEntry == null) {
            updateEntry = new AppInfoEntry();
        }
        updateEntry.setAppId(appId);
        appInfoCache.put(pkg, updateEntry);
        return appId;
    }

    @Override
    public boolean closeNotifySwitch(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.warn(TAG, "closeNotifySwitch pkg isempty ");
            return false;
        }
        try {
            final int uid0 = getAppUid(uid, pkg);
            final NotificationManager notificationManager = (NotificationManager) PushCoreController.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            final Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            final Object notificationService = getServiceMethod.invoke(notificationManager);
            final Method setNotificationsEnabledForPackageMethod = notificationService.getClass().getDeclaredMethod("setNotificationsEnabledForPackage", String.class, int.class, boolean.class);
            setNotificationsEnabledForPackageMethod.setAccessible(true);
            setNotificationsEnabledForPackageMethod.invoke(notificationService, pkg, uid0, false);
            return true;
        } catch (final Throwable ex) {
            Logger2.error(TAG, "closeNotifySwitch error:", ex);
            return false;
        }
    }

    @Override
    public int getDeviceStateFlag() {
        int code = 0;
        try {
            boolean state;
            state = deviceInfo.isSuPowerState();
            if (state) {
                code |= 0x1;
            }
            state = SleepModeManager.getInstance().isInSleepMode();
            if (state) {
                code |= 0x2;
            }
            final boolean switchState = SleepModeManager.getInstance().isNightEarthquakeWarningEnabled();
            // At this point state holds the sleep-mode result, not SuPower. So 0x4 and 0x8 both
            // need sleep mode plus the night earthquake warning switch, and 0x4 also needs the
            // server config to request sleep-mode reporting. Example: sleep mode, switch on and
            // reporting requested with SuPower off gives 0x2|0x4|0x8 = 14.
            if (state && switchState && ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isNeedReportSleepMode()) {
                code |= 0x4;
            }
            if (state && switchState) {
                code |= 0x8;
            }
        } catch (Exception e) {
            Logger2.error(TAG, " getDeviceStateFlag error ", e);
        } finally {
            Logger2.d(TAG, " getDeviceStateFlag code= " + code);
        }
        return code;
    }

    @Override
    public void removeStoredPackage(String pkg) {
        pushStore.onAppRemove(pkg);
    }

    @Override
    public int getCoreSwitchFlag() {
        int result = 0;
        if (PushInterfaceManager.getInstance().isSupportDefaultExpand()) {
            result |= 11608255;
        } else {
            result |= 11608223;
        }

        if (PushInterfaceManager.getInstance().isSupportReplaceIcon()) {
            result |= 0x40;
        }

        if (isSeparatePushSupported()) {
            result |= 0x400;
        }

        try {
            // Zstd readiness is probed inside try/catch so that an Exception only leaves bit 0x200
            // clear and is logged as a warning.
            if (ZstdExtUtils.isLoadReady()) {
                result |= 0x200;
            }
        } catch (Exception t) {
            Logger2.warn(TAG, "Load Zstd error : " + t.getMessage());
        }

        if (PushInterfaceManager.getInstance().isGroupModifyFromFramework()) {
            result |= 0x800;
        }

        if (PushInterfaceManager.getInstance().isSupportObmeRix()) {
            result |= 0x1000;
        }

        if (PushInterfaceManager.getInstance().isSupportVosNotificationEvent()) {
            result |= 0x8000;
        }

        if (deviceInfo.isSupportSuPower()) {
            result |= 0x4000;
        }

        if (PushInterfaceManager.getInstance().isSupportPullDownEvent()) {
            result |= 0x40000;
        }

        if (PushInterfaceManager.getInstance().isSupportOriginNotification()) {
            result |= 0x20000;
        }

        if (PushInterfaceManager.getInstance().getSuperXNotificationVersion() >= 5) {
            result |= 0x400000;
        }

        if (switchHelper.isNmMemoryDisabled()) {
            result |= 0x2000000;
        }

        if (switchHelper.isSwitchVersionCacheEnabled()) {
            result |= 0x4000000;
        }

        if (PushInterfaceManager.getInstance().isSupportVivoCustomViewStyle()) {
            result |= 0x1000000;
        }

        if (ExtensionPushUtil.isExtensionEnabled()) {
            result |= 0x8000000;
        }

        if (DependencyManager.getInstance().getCoreSettings().isAppAliveLaunchEnabled()) {
            result |= 0x10000000;
        }

        if (DeviceFlags.isSaveFlowSupported()) {
            result |= 0x20000000;
        }

        Logger2.d(TAG, "getCoreSwitchFlag result=" + result);
        return result;
    }

    @Override
    public void clearCache() {
        appInfoCache.clear();
    }

    @Override
    public boolean openNotifySwitch(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.warn(TAG, "openNotifySwitch pkg isempty ");
            return false;
        }
        try {
            final int uid0 = getAppUid(uid, pkg);
            final NotificationManager notificationManager = (NotificationManager) PushCoreController.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            final Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            final Object notificationService = getServiceMethod.invoke(notificationManager);
            final Method setNotificationsEnabledForPackageMethod = notificationService.getClass().getDeclaredMethod("setNotificationsEnabledForPackage", String.class, int.class, boolean.class);
            setNotificationsEnabledForPackageMethod.setAccessible(true);
            setNotificationsEnabledForPackageMethod.invoke(notificationService, pkg, uid0, true);
            return true;
        } catch (final Throwable e) {
            Logger2.error(TAG, "pushOpenNotifySwitch error:", e);
            return false;
        }
    }
}
