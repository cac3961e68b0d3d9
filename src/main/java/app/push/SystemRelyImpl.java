/*
 * Adapts platform and framework services for the push core: package lookups, activity and receiver
 * resolution, device identifiers, framework feature probes and a message sequence counter, all
 * exposed through the DeviceInfoProvider, UserPackageManager and CommonUserCallback interfaces.
 * Most lookups take the Context from PushCoreController. When the injected HideAppManager reports
 * a package as private for a user, the lookup ORs the 0x100 bit into its PackageManager flags so
 * that package can be found. The skip-content checks form one chain: checkSkipContentParameter
 * parses the URI, checks the target package, then resolves the activity and tests its export
 * state, intent filter and content-URI permissions, returning 0 or the first nonzero code. Feature
 * probes cache their answer in volatile fields (one of them static), and nextSequence guards its
 * counter with the instance monitor.
 */
package app.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.FtFeature;

import com.vivo.push.GaidHelper;
import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.UserPackageManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;
import com.vivo.pushcommon.util.reflect.ReflectUtils;

import app.backup.BackupStore;
import app.relay.CommonUserCallback;
import app.util.DeviceUtil;
import app.push.notify.DeviceIdUtils;
import app.account.SystemAccountManager;
import app.request.VirtualSimNetManager;
import app.user.MultiUserManager;
import app.crypto.SecureSettings;
import app.util2.CollectionUtils;
import app.util2.DeviceFlags;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.PushPreferences;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class SystemRelyImpl implements DeviceInfoProvider, UserPackageManager, CommonUserCallback {
    /**
     * Decides per package and user whether the 0x100 lookup bit is added. It is read by
     * getPackageInfoWithFlags, getPackageInfo, resolveActivityInfo, queryReceivers and
     * checkIntentFilter. It is also the fallback answer in isAppInstalledOrInWhitelist.
     */
    private HideAppManager dependencies;

    /**
     * Compared with DeviceInfo.getDeviceType() in getImei; on a match the serial number is
     * returned instead of the IMEI. Being static, it is shared by every instance.
     */
    private static String deviceType = "tablet";
    /**
     * Static cache for isSupportLocalNotificationControlHaveNullCheck. It is null until the first
     * call, then held for the life of the process across all instances.
     */
    private static Boolean haveNullCheckFlag = null;
    /**
     * Null until the first nextSequence call seeds it from elapsedRealtime. It is read and written
     * only while holding this instance's monitor.
     */
    private Integer sequence;

    /**
     * Cached results of the feature probes below; null means not yet probed. whitelistFixFlag
     * keeps the raw "true"/"false" string rather than a Boolean. Once set, this class never clears
     * them.
     */
    private volatile String whitelistFixFlag = null;
    private volatile Boolean noExposureFlag = null;
    private volatile Boolean localControlFlag = null;
    private volatile Boolean android16ExposeFlag = null;
    private volatile Boolean callServiceFlag = null;

    /**
     * Needs both a positive call-service SDK version published by the app and a push-allowed
     * answer from the push client. The second query is skipped when the first fails.
     */
    @Override
    public boolean isCallServiceApp(IPushInterface.AppIdentity appIdentity) {
        boolean isAppAllowed = isSdkVersionAvailable(appIdentity);
        return isAppAllowed && DependencyManager.getInstance().getPushClient().isPushAllowed(appIdentity);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String authority, int flags, int userId) {
        return PushInterfaceManager.getInstance().resolveContentProviderAsUser(authority, flags, userId);
    }

    /**
     * The manager must be non-null, since several lookups call isPrivate on it without a null
     * check.
     */
    public SystemRelyImpl(HideAppManager dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Calls ActivityManager.isFrozenPackage(String) by reflection, so a build without that method
     * yields false. An empty name, a missing ActivityManager or any exception also returns false,
     * and the exception is logged.
     */
    @Override
    public boolean isFrozenPackageByName(String pkgName) {
        boolean isForozen = false;
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.debug("SystemRelyImpl", "isFrozenPackage pkgName isempty");
            return isForozen;
        } else {
            try {
                Context context = PushCoreController.getInstance().getContext();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    Class cls = activityManager.getClass();
                    Method method = ReflectUtils.findMethod(cls, "isFrozenPackage", String.class);
                    if (method != null) {
                        return (Boolean) ReflectUtils.invokeMethod(activityManager, method, pkgName);
                    }
                } else {
                    return isForozen;
                }
            } catch (Exception e) {
                Logger2.errorThrowable("SystemRelyImpl", "get app forozen failed.", e);
            }
        }
        return isForozen;
    }

    /**
     * Same reflective probe as isFrozenPackageByName, but against the isFrozenPackage(String, int)
     * overload. The uid is passed as a primitive int, hence Integer.TYPE in the lookup.
     */
    @Override
    public boolean isFrozenPackageByUid(String pkgName, int uid) {
        boolean isForozen = false;
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.debug("SystemRelyImpl", "isFrozenPackage pkgName = " + pkgName + " uid = " + uid);
            return isForozen;
        } else {
            try {
                Context context = PushCoreController.getInstance().getContext();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    Class cls = activityManager.getClass();
                    Method method = ReflectUtils.findMethod(cls, "isFrozenPackage", String.class, Integer.TYPE);
                    if (method != null) {
                        Logger2.debug("SystemRelyImpl", "isFrozenPackage pkgName." + pkgName + " uid = " + uid);
                        return (Boolean) ReflectUtils.invokeMethod(activityManager, method, pkgName, uid);
                    }
                } else {
                    return isForozen;
                }
            } catch (Exception e) {
                Logger2.errorThrowable("SystemRelyImpl", "get app forozen failed.", e);
            }
        }
        return isForozen;
    }

    /**
     * Returns the versionName for the current user after trimming the name, so " com.example.app "
     * is looked up as "com.example.app". Empty input, no Context or an unknown package give "". A
     * package whose versionName is unset passes null through.
     */
    @Override
    public String getVersionName(String packConsisName) {
        Context context = PushCoreController.getInstance().getContext();
        if (TextUtils.isEmpty(packConsisName) || (context == null)) {
            return "";
        }
        String result = "";
        PackageInfo packageInfo;
        String trim = packConsisName.trim();
        try {
            packageInfo = context.getPackageManager().getPackageInfo(trim, 0);
            if (packageInfo != null) {
                result = packageInfo.versionName;
                return result;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    @Override
    public PackageInfo getPackageInfoForUser(String pkg, int flag) {
        return getPackageInfoOrNull(pkg, flag, false);
    }

    /**
     * The identifier getters here (getGuid, getVaid, getOaid) swallow any Throwable from
     * DeviceIdUtils and return "" instead.
     */
    @Override
    public String getGuid() {
        try {
            return DeviceIdUtils.getGuid();
        } catch (Throwable e) {
            Logger2.warn("SystemRelyImpl", " getGuid() " + e);
        }
        return "";
    }

    /**
     * Validates a notification's jump target in a fixed order and returns the first failing code.
     * The order is: 2331 for no message, 2330 for empty content, 2158 when parsing fails, then
     * checkSkipContentPackage, then checkCanFindActivity; 0 means every stage passed. Example:
     * "intent:#Intent;component=other.pkg/.Main;end" on a message that is not a third-package
     * message, for an app other than other.pkg, stops at the package stage with 2191 before any
     * activity is resolved.
     */
    @Override
    public int checkSkipContentParameter(String skipContent, MessageStore.StoredMessage message) {
        if (message == null) {
            return 2331;
        }
        if (TextUtils.isEmpty(skipContent)) {
            return 2330;
        }
        Logger2.debug("SystemRelyImpl", "skipContent=" + skipContent);

        // The parsed intent has its selector removed and its package pinned to message.getTag(),
        // so later resolution stays inside that package.
        Intent intent = parseSkipContentIntent(skipContent, message);
        if (intent == null) {
            DependencyManager.getInstance().getConfigHolder().logError("SystemRelyImpl", "checkSkipContentParameterLegal skipContentParseIntent is empty ");
            return 2158;
        }

        int checkPackageFit = checkSkipContentPackage(intent, message);
        DependencyManager.getInstance().getConfigHolder().logInfo("SystemRelyImpl", "checkSkipContentParameterLegal packageFit code : " + checkPackageFit);
        if (checkPackageFit != 0) {
            return checkPackageFit;
        }

        // checkCanFindActivity returns -1 when message.getTag() is empty. Because -1 is nonzero,
        // it is handed back to the caller unchanged.
        int canFindActivity = checkCanFindActivity(intent, message, skipContent);
        DependencyManager.getInstance().getConfigHolder().logInfo("SystemRelyImpl", "checkSkipContentParameterLegal canFindActivity code : " + canFindActivity);
        if (canFindActivity != 0) {
            return canFindActivity;
        }

        return 0;
    }

    @Override
    public PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags, Bundle options, int userId) {
        return PushInterfaceManager.getInstance().getActivityAsUser(context, requestCode, intent, flags, options, userId);
    }

    /**
     * Adds the 0x100 bit when the package is private for user i2 or the caller forces it, then
     * looks the package up as that user. Example: flags 0 on a private package become 256.
     */
    public PackageInfo getPackageInfoWithFlags(String str, int i, int i2, boolean force2HiddenPackage) {
        if (dependencies.isPrivate(str, i2) || force2HiddenPackage) {
            i |= 0x100;
        }
        return getPackageInfoAsUser(str, i, i2);
    }

    /**
     * Probes the SystemUI provider key push_notification_feature_version: a value of 5 or more
     * caches true, and a missing value caches false. An exception, including a value that is not
     * an Integer, returns false without caching, so the next call probes again.
     */
    @Override
    public boolean isFixAndroid16Expose() {
        if (this.android16ExposeFlag != null) {
            Logger2.logInfo("SystemRelyImpl", "isFixAndroid16Expose temp= ", this.android16ExposeFlag);
            return this.android16ExposeFlag;
        }

        final boolean fixAndroid16ExposeFlag = false;
        try {
            Context context = PushCoreController.getInstance().getContext();
            Object invokeMethodObj = CollectionUtils.getProviderValue(context, "com.android.systemui", "push_notification_feature_version");
            if (invokeMethodObj != null) {
                this.android16ExposeFlag = (Integer) invokeMethodObj >= 5;
            } else {
                this.android16ExposeFlag = false;
            }

            Logger2.logInfo("SystemRelyImpl", "isFixAndroid16Expose featureVersionObj = ", invokeMethodObj);
            return this.android16ExposeFlag;
        } catch (Throwable e) {
            Logger2.errorThrowable("SystemRelyImpl", "isFixAndroid16Expose", e);
            return fixAndroid16ExposeFlag;
        }
    }

    @Override
    public String getVaid() {
        try {
            return DeviceIdUtils.getVaid2();
        } catch (Throwable e) {
            Logger2.warn("SystemRelyImpl", " getVaid() " + e);
        }
        return "";
    }

    @Override
    public int getUserId(int userId) {
        return PushInterfaceManager.getInstance().getUserId(userId);
    }

    /**
     * Builds an AppIdentity from the name and user, and an invalid identity yields null without
     * any lookup. The lookup uses flags 0, plus 0x100 when the package is private or forced. Any
     * exception is logged and turned into null.
     */
    public PackageInfo getPackageInfoOrNull(String pkg, int userId, boolean force2HiddenPackage) {
        PackageInfo packageInfoOrNull;
        String str = null;
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(pkg, userId);
        if (!appIdentity.isValid()) {
            packageInfoOrNull = null;
        } else {
            try {
                str = appIdentity.getPackageName();
                packageInfoOrNull = getPackageInfoWithFlags(str, 0, appIdentity.getUserId(), force2HiddenPackage);
            } catch (Exception e) {
                Logger2.warn("SystemRelyImpl", e.getMessage());
                return null;
            }
        }
        return packageInfoOrNull;
    }

    /**
     * Always queries as the calling process's own user, adding the 0x100 bit only when that user
     * sees the package as private. Example: flags 64 on a private package become 320.
     */
    @Override
    public PackageInfo getPackageInfo(String str, int i) {
        Logger2.debug("SystemRelyImpl", "getPackageInfo: " + str + " flags=" + i);
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        return getPackageInfoAsUser(str, dependencies.isPrivate(str, myUserId) ? (i | 0x100) : i, myUserId);
    }

    /**
     * Private packages go through buildLauncherIntent, judged by the helper holder's isPrivate
     * rather than the injected manager. Other packages use the platform getLaunchIntentForPackage,
     * which returns null when the package has no launcher activity.
     */
    @Override
    public Intent getLaunchIntent(String packageName) {
        String pkgName = packageName;
        int userId = PushInterfaceManager.getInstance().getMyUserId();
        if (DependencyManager.getInstance().getHelperHolder().isPrivate(pkgName, userId)) {
            return buildLauncherIntent(pkgName);
        }
        return PackageManagerDelegate.getInstance().getPackageManager().getLaunchIntentForPackage(pkgName);
    }

    /**
     * Chooses the provider key by DeviceInfo.isVos: vos_push_notification_feature_version needs 2
     * or more, while push_notification_feature_version needs 4 or more. The field is set to false
     * before probing, so an absent value or an exception leaves false cached. Later calls then
     * return the cached value without probing.
     */
    @Override
    public boolean isFixNoExposure() {
        if (this.noExposureFlag != null) {
            Logger2.logInfo("SystemRelyImpl", "isFixNoExposure temp  = ", this.noExposureFlag);
            return this.noExposureFlag;
        }
        try {
            noExposureFlag = false;
            Context context = PushCoreController.getInstance().getContext();
            Object invokeMethodObj;
            if (!DeviceInfo.isVos) {
                invokeMethodObj = CollectionUtils.getProviderValue(context, "com.android.systemui", "push_notification_feature_version");
                if (invokeMethodObj != null) {
                    noExposureFlag = (Integer) invokeMethodObj >= 4;
                }
            } else {
                invokeMethodObj = CollectionUtils.getProviderValue(context, "com.android.systemui", "vos_push_notification_feature_version");
                if (invokeMethodObj != null) {
                    noExposureFlag = (Integer) invokeMethodObj >= 2;
                }
            }
            Logger2.logInfo("SystemRelyImpl", "isFixNoExposure featureVersionObj = ", invokeMethodObj);
            return noExposureFlag;
        } catch (Throwable e) {
            Logger2.errorThrowable("SystemRelyImpl", "isFixNoExposure", e);
            noExposureFlag = false;
            return noExposureFlag;
        }
    }

    /**
     * Returns false only when the push interface reports state 6 on a custom device. Any other
     * state, or a non-custom device, counts as available; for example, state 6 on a regular device
     * still returns true.
     */
    @Override
    public boolean isNetworkAvailable() {
        int state = PushInterfaceManager.getInstance().getState();
        Logger2.info("SystemRelyImpl", "checkNetWorkEnable state = " + state);
        return state != 6 || !DeviceUtil.isCustomDevice();
    }

    /**
     * From API 24 the lookup is delegated with the user id. On older releases the id is ignored
     * and the current user's PackageManager is used. There, any exception, including an unknown
     * package, is printed and mapped to null.
     */
    @Override
    public PackageInfo getPackageInfoAsUser(String pkgName, int flags, int userId) {
        if (Build.VERSION.SDK_INT >= 24) {
            return PushInterfaceManager.getInstance().getPackageInfoAsUser(pkgName, flags, userId);
        }
        Context context = PushCoreController.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(pkgName, flags);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getRegion() {
        return SystemAccountManager.getInstance().getUniqueTag();
    }

    /**
     * True only for a version above 0, so both a missing provider value (-1) and a published 0
     * count as unavailable.
     */
    @Override
    public boolean isSdkVersionAvailable(IPushInterface.AppIdentity appIdentity) {
        return getCallServiceSdkVersion(appIdentity) > 0;
    }

    @Override
    public void startActivityAsUser(Context context, Intent intent, int userId) {
        PushInterfaceManager.getInstance().startActivityAsUser(context, intent, userId);
    }

    @Override
    public void startServiceAsUser(Context context, Intent intent, int userId) {
        PushInterfaceManager.getInstance().startServiceAsUser(context, intent, userId);
    }

    /**
     * An invalid identity or a missing Context yields false without asking the push interface.
     */
    @Override
    public boolean isAppAllowed(IPushInterface.AppIdentity appIdentity) {
        Context context = PushCoreController.getInstance().getContext();
        return !appIdentity.isValid() || context == null ? false : PushInterfaceManager.getInstance().isPushAllowedByMode(context, appIdentity);
    }

    @Override
    public String getGaid() {
        GaidHelper.getGaid();
        return "";
    }

    /**
     * Looks for a MAIN activity with category INFO first, and retries with LAUNCHER only when none
     * is found. Both queries pass 256 (0x100), the same bit used for private packages. The first
     * match is used, with FLAG_ACTIVITY_NEW_TASK (268435456) set so it can start from a
     * non-activity context. Returns null when neither query finds an activity.
     */
    private Intent buildLauncherIntent(String pkgName) {
        Intent mainIntent = new Intent("android.intent.action.MAIN");
        mainIntent.addCategory("android.intent.category.INFO");
        mainIntent.setPackage(pkgName);
        PackageManager packageManager = PackageManagerDelegate.getInstance().getPackageManager();
        List resolveInfoList = packageManager.queryIntentActivities(mainIntent, 256);
        if (resolveInfoList == null || resolveInfoList.size() <= 0) {
            // The same Intent object is reused, swapping INFO for LAUNCHER, so the copy made below
            // carries only the category that matched.
            mainIntent.removeCategory("android.intent.category.INFO");
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.setPackage(pkgName);
            resolveInfoList = packageManager.queryIntentActivities(mainIntent, 256);
        }
        if (resolveInfoList == null || resolveInfoList.size() <= 0) {
            return null;
        }
        // The copy keeps action, category and package from mainIntent. setClassName then pins the
        // exact activity from the first ResolveInfo.
        Intent newIntent = new Intent(mainIntent);
        newIntent.setFlags(268435456);
        newIntent.setClassName(((ResolveInfo) resolveInfoList.get(0)).activityInfo.packageName, ((ResolveInfo) resolveInfoList.get(0)).activityInfo.name);
        return newIntent;
    }

    /**
     * Reads targetSdkVersion as the current user sees it. An unknown package is logged and gives
     * 0, which makes the API 33 and API 35 gates below skip their checks.
     */
    public int getTargetSdkVersion(String pkg) {
        ApplicationInfo applicationInfo;
        String pkgName = pkg;
        int targetSdkVer = 0;
        try {
            applicationInfo = PushCoreController.getInstance().getContext().getPackageManager().getApplicationInfo(pkgName, 0);
            targetSdkVer = applicationInfo.targetSdkVersion;
            Logger2.debug("SystemRelyImpl", "getTragetSdkVersion: " + targetSdkVer + " pkgName= " + pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.errorThrowable("SystemRelyImpl", "getTragetSdkVersion", e);
        }
        return targetSdkVer;
    }

    /**
     * Adds one identity per non-null ResolveInfo whose receiver package name is non-empty, each
     * tagged with the given user. A null or empty list adds nothing. The caller owns the set, and
     * duplicates collapse by AppIdentity equality.
     */
    private void addIdentities(List<ResolveInfo> resolveInfoList, int userId, Set<IPushInterface.AppIdentity> appIdAll) {
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo == null) {
                    continue;
                }
                String packageName = resolveInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    appIdAll.add(new IPushInterface.AppIdentity(packageName, userId));
                }
            }
        }
    }

    /**
     * Runs only when both the app's targetSdkVersion and the device are at API 33 or higher;
     * otherwise it returns 0 at once. It re-parses skipContent into a package-only intent with no
     * component and lists that package's activities with resolved filters (flag 64, or 320 when
     * private). It then finds the entry for ai and matches the original intent against that
     * entry's filter. Codes: 0 on a match, 2308 on a mismatch, 2309 when no entry for ai yields a
     * filter, 2310 on any exception.
     */
    private int checkIntentFilter(Intent skipContentIntent, String pkgName, int userId, String skipContent, ActivityInfo ai) {
        Intent uriIntent;
        PackageManager pm;
        int queryFlag;
        Intent tempIntent;
        Logger2.debug("SystemRelyImpl", "checkIntentFilter ai name=  " + ai.name + " ai pkgName= " + ai.packageName);
        int tragetSdkVer = getTargetSdkVersion(pkgName);
        int sdkInt = Build.VERSION.SDK_INT;
        Logger2.debug("SystemRelyImpl", "checkIntentFilter tragetSdkVer=  " + tragetSdkVer + " pkgName= " + pkgName + " SDK_INT = " + sdkInt);
        if (tragetSdkVer >= 33 && sdkInt >= 33) {
            try {
                uriIntent = Intent.parseUri(skipContent, 1);
                uriIntent.setSelector(null);
                uriIntent.setPackage(pkgName);
                // With the component cleared, queryIntentActivities matches by intent filter
                // instead of returning only the named component. As a result, the entries it
                // returns carry the filters needed below.
                uriIntent.setComponent(null);
                // 335544320 is FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TOP.
                uriIntent.setFlags(335544320);
                pm = PushCoreController.getInstance().getContext().getPackageManager();
                queryFlag = dependencies.isPrivate(pkgName, userId) ? 320 : 64;
                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(uriIntent, queryFlag);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Logger2.debug("SystemRelyImpl", "checkIntentFilter resolveInfoList className=  " + className + " packageName= " + packageName + " ai name = " + ai.name + " ai pkg = " + ai.packageName);
                    // Entries for other activities in the package are skipped; only the one
                    // resolved earlier as ai decides the outcome.
                    if (!TextUtils.equals(className, ai.name)) {
                        continue;
                    }
                    IntentFilter filter = resolveInfo.filter;
                    // The fallback filter is used only if the bare action and data resolve to this
                    // same activity. Otherwise the loop moves on to later entries, ending at 2309
                    // if none supplies a filter.
                    if (filter == null) {
                        // Fall back to resolving the plain action/data intent to obtain the filter
                        tempIntent = new Intent(uriIntent.getAction(), uriIntent.getData());
                        tempIntent.setPackage(pkgName);
                        ResolveInfo resolveIntRes = pm.resolveActivity(tempIntent, queryFlag);
                        if ((resolveIntRes == null) || (resolveIntRes.activityInfo == null)) {
                            continue;
                        }
                        Logger2.debug("SystemRelyImpl", "checkIntentFilter resolvedResolveInfo className : " + resolveIntRes.activityInfo.name + " packageName= " + resolveIntRes.activityInfo.packageName + " ai name = " + ai.name + " ai pkg = " + ai.packageName);

                        if (TextUtils.equals(resolveIntRes.activityInfo.name, ai.name)) {
                            filter = resolveIntRes.filter;
                        }
                    }

                    if (filter != null) {
                        // IntentFilter.match returns a negative code on mismatch and a positive
                        // match category on success, hence the match <= 0 test. The intent tested
                        // is the original one, component included, not the package-only query
                        // intent.
                        int match = filter.match(PushCoreController.getInstance().getContext().getContentResolver(), skipContentIntent, true, "SystemRelyImpl");
                        if (match <= 0) {
                            Logger2.debug("SystemRelyImpl", "checkIntentFilter resolveInfoList Intent 不 匹配 IntentFilter  code=: 2308");
                            return 2308;
                        }
                        Logger2.debug("SystemRelyImpl", "checkIntentFilter resolveInfoList Intent 匹配 IntentFilter : ");
                        return 0;
                    }
                }
                Logger2.debug("SystemRelyImpl", "can not find activit packageName : " + pkgName + " userid= " + userId + " code =  2309");
                return 2309;
            } catch (Exception e) {
                Logger2.errorThrowable("SystemRelyImpl", "checkIntentFilter pkgName : " + pkgName + " userid= " + userId + " code = 2310", e);
                return 2310;
            }
        }

        return 0;
    }

    /**
     * Resolves the jump target as an activity with MATCH_DEFAULT_ONLY (65536). It then gates on
     * export state and the intent filter, and checks content-URI permissions only if the filter
     * check passed. 2162 means no activity was found and 2161 an unexported one.
     */
    @SuppressLint({"WrongConstant"})
    private int checkSchemeActivityInfoIsLegal(Intent skipContentIntent, MessageStore.StoredMessage message, String skipContent) {
        ActivityInfo ai = resolveActivityInfo(message.getAppPackage(), message.getUserId(), skipContentIntent, 65536);
        // The package passed to resolveActivityInfo only decides whether the 0x100 bit is added;
        // the intent itself stays pinned to message.getTag(). The retry happens only for a
        // third-package message that names a package.
        if (ai == null && message.isThirdPackageMsg() && !TextUtils.isEmpty(message.getThirdPackageName())) {
            ai = resolveActivityInfo(message.getThirdPackageName(), message.getUserId(), skipContentIntent, 65536);
        }
        if (ai == null) {
            DependencyManager.getInstance().getConfigHolder().logError("SystemRelyImpl", "activity is null  ");
            DependencyManager.getInstance().getConfigHolder().logWarn("SystemRelyImpl", " 跳转参数对应的Activity找不到    2162");
            return 2162;
        }

        DependencyManager.getInstance().getConfigHolder().logInfo("SystemRelyImpl", "checkSchemeActivityInfoIsLegal issupport : " + DependencyManager.getInstance().getServerConfig().isSupportOpenNoExportAct());
        // An unexported activity is refused only when neither the server config nor the message
        // permits opening unexported activities.
        if (!DependencyManager.getInstance().getServerConfig().isSupportOpenNoExportAct() && !ai.exported && !message.canOpenNoExportActivity()) {
            DependencyManager.getInstance().getConfigHolder().logError("SystemRelyImpl", "activity is not exported : " + ai.toString());
            DependencyManager.getInstance().getConfigHolder().logWarn("SystemRelyImpl", " 跳转参数对应的Activity是非导出的    2161");
            return 2161;
        }

        // The filter check is given message.getTag(), not getAppPackage(), as the package whose
        // targetSdkVersion and activities are consulted.
        int intentFilterRes = checkIntentFilter(skipContentIntent, message.getTag(), message.getUserId(), skipContent, ai);
        Logger2.debug("SystemRelyImpl", "checkSchemeActivityInfoIsLegal checkIntentFilter code=  " + intentFilterRes);
        if (intentFilterRes == 0) {
            intentFilterRes = checkDeepLinkPermissions(skipContent, message, ai, skipContentIntent);
            Logger2.logCode("SystemRelyImpl", "checkSchemeActivityInfoIsLegal checkDeepLinkPermissions =  ", " code= ", intentFilterRes);
        }
        return intentFilterRes;
    }

    /**
     * Returns 0 when the intent names no component, or a component whose package equals
     * message.getAppPackage(). Any other package needs third-package permission (2191
     * otherwise), a named third package (2307) and an exact match with it (2306). Returns -1 for
     * null input and 2158 on an exception.
     */
    private int checkSkipContentPackage(Intent skipContentIntent, MessageStore.StoredMessage message) {
        if (skipContentIntent == null || message == null) {
            return -1;
        }
        try {
            String targetPkgName = skipContentIntent.getComponent() == null ? null : skipContentIntent.getComponent().getPackageName();
            if (TextUtils.isEmpty(targetPkgName) || TextUtils.equals(message.getAppPackage(), targetPkgName)) {
                return 0;
            }

            if (!message.isThirdPackageMsg()) {
                DependencyManager.getInstance().getConfigHolder().logInfo("SystemRelyImpl", "activity component error : local pkgName is " + message.getAppPackage() + "; but remote pkgName is " + targetPkgName);
                DependencyManager.getInstance().getConfigHolder().logWarn("SystemRelyImpl", " 跳转参数对应的包名不是当前应用包名    local pkgName is " + message.getAppPackage() + "; but remote pkgName is " + targetPkgName + " code =2191");
                return 2191;
            } else if (TextUtils.isEmpty(message.getThirdPackageName())) {
                return 2307;
            } else if (!TextUtils.equals(message.getThirdPackageName(), targetPkgName)) {
                return 2306;
            }

            return 0;
        } catch (Exception e) {
            DependencyManager.getInstance().getConfigHolder().logError("SystemRelyImpl", "checkSkipContentPackage open activity error :  error " + e.getMessage());
            return 2158;
        }
    }

    /**
     * Parses with URI_INTENT_SCHEME (1), so "intent:" URIs yield their action, component and
     * extras. The selector is cleared so resolution follows this intent and not an embedded one.
     * message must be non-null because it is dereferenced before the try. A parse failure is
     * logged and returns null.
     */
    private Intent parseSkipContentIntent(String skipContent, MessageStore.StoredMessage message) {
        Intent skipContentIntent = null;
        DependencyManager.getInstance().getConfigHolder().logInfo("SystemRelyImpl", "skipContentParseIntent skipContent is : " + skipContent + " mPkgName= " + message.getAppPackage());
        try {
            skipContentIntent = Intent.parseUri(skipContent, 1);
            skipContentIntent.setSelector(null);
            skipContentIntent.setPackage(message.getTag());
        } catch (Exception e) {
            DependencyManager.getInstance().getConfigHolder().logError("SystemRelyImpl", "skipContentParseIntent  error : " + skipContent + " error " + e.getMessage());
        }
        return skipContentIntent;
    }

    /**
     * Returns -1 without resolving when the intent is null or message.getTag() is empty. A
     * positive code from the legality checks passes through, zero or negative becomes 0, and an
     * exception becomes 2158.
     */
    private int checkCanFindActivity(Intent skipContentIntent, MessageStore.StoredMessage message, String skipContent) {
        if (skipContentIntent != null && !TextUtils.isEmpty(message.getTag())) {
            try {
                int code = checkSchemeActivityInfoIsLegal(skipContentIntent, message, skipContent);
                if (code > 0) {
                    return code;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                DependencyManager.getInstance().getConfigHolder().logError("SystemRelyImpl", "sendFakeNoticeToClient open activity error :  error " + e.getMessage());
                return 2158;
            }
        }

        return -1;
    }

    /**
     * Enforces the API 35 requireContentUriPermissionFromCaller attribute of the target activity.
     * It returns 0 early when any of these hold: the server switch is off, an input is missing, or
     * the message is neither clicked nor of the default app type. It also returns 0 when the
     * device or target is below API 35, the attribute is none, or the data is not a content URI.
     * Otherwise it gives 0 when the check passes and 2342 when it fails or throws.
     */
    private int checkDeepLinkPermissions(String skipContent, MessageStore.StoredMessage message, ActivityInfo ai, Intent skipContentIntent) {
        boolean isOpenCheckDeepLinkPermissions = DependencyManager.getInstance().getServerConfig().isOpenCheckDeepLinkPermissions();
        if (!isOpenCheckDeepLinkPermissions) {
            Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions isOpenCheckDeepLinkPermissions = ", false);
            return 0;
        }
        if (TextUtils.isEmpty(skipContent) || (message == null) || (ai == null) || (skipContentIntent == null)) {
            Logger2.verbose("SystemRelyImpl", "checkDeepLinkPermissions skipContent or msg or ai isempty");
            return 0;
        }

        if (!message.isClicked() && !message.isDefaultAppType()) {
            Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions apptype = ", message.getAppType());
            return 0;
        }

        String targetPkgName;
        if (TextUtils.isEmpty(ai.packageName)) {
            // An activity with no package name falls back to message.getTag() for the target SDK
            // lookup.
            targetPkgName = message.getTag();
        } else {
            targetPkgName = ai.packageName;
        }

        int targetSdk = getTargetSdkVersion(targetPkgName);
        if (Build.VERSION.SDK_INT < 35 || targetSdk < 35) {
            Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions targetSdkVer = ", targetSdk);
            return 0;
        }

        boolean isPermissionFromCaller;
        try {
            // Values follow the ActivityInfo constants: 1 read, 2 write, 3 read or write, 4 read
            // and write. Zero or less means no requirement.
            int deepLinkPermission = ai.requireContentUriPermissionFromCaller;
            Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions requireContentUriPermissionFromCaller = ", deepLinkPermission);
            if (deepLinkPermission <= 0) {
                return 0;
            }

            if ((skipContentIntent.getData() == null)) {
                Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions uri = ", skipContentIntent.getData());
                return 0;
            }
            if ((skipContentIntent.getData() != null) && !TextUtils.equals("content", skipContentIntent.getData().getScheme())) {
                Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions targetSdkVer = ", targetSdk);
                return 0;
            }

            // Read-or-write is split into two single-mode checks, and either one suffices.
            // Example: a URI granted read-only passes for 3, while 4 asks for both modes in one
            // check.
            if (deepLinkPermission == 3) {
                boolean hasReadPermission = validateDeepLinkPermissions(skipContentIntent, 1);
                boolean hasWritePermission = validateDeepLinkPermissions(skipContentIntent, 2);
                isPermissionFromCaller = hasReadPermission || hasWritePermission;
            } else {
                isPermissionFromCaller = validateDeepLinkPermissions(skipContentIntent, deepLinkPermission);
            }
            Logger2.logValue("SystemRelyImpl", "checkDeepLinkPermissions isPermissionFromCaller = ", isPermissionFromCaller);
        } catch (Exception e) {
            Logger2.errorThrowable("SystemRelyImpl", " checkDeepLinkPermissions error ", e);
            return 2342;
        }
        if (isPermissionFromCaller) {
            return 0;
        } else {
            return 2342;
        }
    }

    @Override
    public int getMyUserId() {
        return PushInterfaceManager.getInstance().getMyUserId();
    }

    /**
     * Adds 0x100 when packageName is private for the user and lets the intent resolve itself.
     * packageName plays no other part, and a null intent yields null.
     */
    public ActivityInfo resolveActivityInfo(String packageName, int userId, Intent skipContentIntent, int flags) {
        if (skipContentIntent == null) {
            return null;
        }
        int resolveActivityFlag = flags;
        if (dependencies.isPrivate(packageName, userId)) {
            resolveActivityFlag = flags | 0x100;
        }
        ActivityInfo ai = skipContentIntent.resolveActivityInfo(PushCoreController.getInstance().getContext().getPackageManager(), resolveActivityFlag);
        return ai;
    }

    /**
     * True when package info exists for the trimmed name, or else when the manager reports the
     * untrimmed name as private for that user. An empty name or no Context gives false.
     */
    @Override
    public boolean isAppInstalledOrInWhitelist(String pkg, int userId) {
        PackageInfo packageInfo;
        String pkgName = pkg;
        int userId2 = userId;
        boolean isApkInstalled;
        Context context = PushCoreController.getInstance().getContext();
        if (TextUtils.isEmpty(pkgName) || (context == null)) {
            return false;
        }
        packageInfo = getPackageInfoForUser(pkgName.trim(), userId2);
        if (packageInfo != null) {
            isApkInstalled = true;
        } else {
            isApkInstalled = dependencies.isPrivate(pkgName, userId2);
        }

        return isApkInstalled;
    }

    /**
     * Maps the attribute value to Intent grant flags: 1 to read, 2 to write, 4 to read|write (3).
     * Any other value leaves 0 and is logged. The check uses this service's own uid with the
     * current Binder calling pid. A missing URI counts as permitted, and an exception counts as
     * denied.
     */
    private boolean validateDeepLinkPermissions(Intent intent, int requireContentUriPermissionFromCaller) {
        try {
            Uri uri = intent.getData();
            if (uri == null) {
                Logger2.info("SystemRelyImpl", "Invalid deeplink format");
                return true;
            }
            Context context = PushCoreController.getInstance().getContext();
            int pushServiceUid = getPackageUid2(context, context.getPackageName());
            int modeFlags = 0;
            switch (requireContentUriPermissionFromCaller) {
                case 1:
                    modeFlags = 1;
                    break;
                case 2:
                    modeFlags = 2;
                    break;
                case 4:
                    modeFlags = 3;
                    break;
                default:
                    Logger2.logValue("SystemRelyImpl", "validateDeepLinkPermissions = ", " unknow  requireContentUriPermissionFromCaller");
            }
            boolean hasPushServiceAccess = hasContentUriAccess(context, uri, pushServiceUid, modeFlags);
            Logger2.verbose("SystemRelyImpl", "hasPushServiceAccess = " + hasPushServiceAccess + " pushServiceUid= " + pushServiceUid);
            return hasPushServiceAccess;
        } catch (Exception e) {
            Logger2.errorThrowable("SystemRelyImpl", "DeepLink parsing error", e);
            return false;
        }
    }

    /**
     * Returns -1 unless DeviceFlags.isNewFramework() holds and the package is found. The lookup
     * passes 8192 (MATCH_UNINSTALLED_PACKAGES).
     */
    private int getPackageUid2(Context context, String pkgName) {
        int uid = -1;
        try {
            if (DeviceFlags.isNewFramework()) {
                uid = context.getPackageManager().getPackageUid(pkgName, 8192);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.info("SystemRelyImpl", "Package not found: " + pkgName);
        }
        return uid;
    }

    /**
     * Below API 35, where Context.checkContentUriPermissionFull does not exist, access is assumed.
     * From API 35 only PERMISSION_GRANTED counts, and a uid of -1 from getPackageUid2 is passed
     * through unchanged.
     */
    private boolean hasContentUriAccess(Context context, Uri uri, int pushServiceUid, int modeFlags) {
        boolean hasPushServiceAccess = true;
        if (Build.VERSION.SDK_INT >= 35) {
            int checkPermission = context.checkContentUriPermissionFull(
                    uri,
                    Binder.getCallingPid(),
                    pushServiceUid,
                    modeFlags);
            hasPushServiceAccess = (checkPermission == PackageManager.PERMISSION_GRANTED);
        }
        return hasPushServiceAccess;
    }

    @Override
    public boolean isSwitchOn() {
        return VirtualSimNetManager.getInstance().isVirtualSimActive();
    }

    /**
     * Exact, case-sensitive comparison against one fixed package name; null gives false.
     */
    @Override
    public boolean isFindPhoneApp(String str) {
        return "com.vivo.findphone".equals(str);
    }

    /**
     * Queries receivers as the current user only, and a null intent returns null. pkg serves only
     * to decide the 0x100 bit and is not set on the intent, so results may come from any package.
     */
    @Override
    public List<ResolveInfo> queryReceivers(String pkg, Intent intent, int flag) {
        if (intent == null) {
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        int queryFlag = flag;
        int userId = PushInterfaceManager.getInstance().getMyUserId();
        if (dependencies.isPrivate(pkg, userId)) {
            queryFlag |= 0x100;
        }
        return pm.queryBroadcastReceivers(intent, queryFlag);
    }

    /**
     * Reads the enable attribute of a framework feature through FtFeature, defaulting to "false",
     * and caches the raw string. Only an exact "true" counts. An exception caches "false", so the
     * lookup is not retried.
     */
    @Override
    public boolean isFixWhitelistInvalidation() {
        if (this.whitelistFixFlag != null) {
            Logger2.logInfo("SystemRelyImpl", "isFixWhitelistInvalidation temp= ", this.whitelistFixFlag);
            return TextUtils.equals("true", this.whitelistFixFlag);
        }

        try {
            this.whitelistFixFlag = FtFeature.getFeatureAttribute("vivo.opt.notification.whitelist", "enable", "false");
            Logger2.logInfo("SystemRelyImpl", "isFixWhitelistInvalidation = ", this.whitelistFixFlag);
        } catch (Throwable e) {
            Logger2.errorThrowable("SystemRelyImpl", "isFixWhitelistInvalidation error ", e);
            this.whitelistFixFlag = "false";
        }

        return TextUtils.equals("true", this.whitelistFixFlag);
    }

    /**
     * Common starts are always routed as service starts for the given user.
     */
    @Override
    public void startCommonAsUser(Context context, Intent intent, int userId) {
        startServiceAsUser(context, intent, userId);
    }

    @Override
    public int getCommonMyUserId() {
        return getMyUserId();
    }

    /**
     * Defaults to true below API 26, when no channel is found, or when importance is 3
     * (IMPORTANCE_DEFAULT) or more. Only a channel below 3, such as IMPORTANCE_LOW (2) or
     * IMPORTANCE_NONE (0), reports false.
     */
    @Override
    public boolean isNotificationChannelEnabled(String pkgName, int uid, int channelId) {
        NotificationChannel channel;
        boolean z = true;
        if (Build.VERSION.SDK_INT >= 26) {
            IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkgName, uid);
            channel = PushInterfaceManager.getInstance().getChannelInfo(identity, channelId);
            if (channel != null) {
                Logger2.debug("SystemRelyImpl", "channel importance = " + channel.getImportance());
                if (channel.getImportance() < 3) {
                    z = false;
                }
            } else {
                Logger2.debug("SystemRelyImpl", "get channel null");
            }
        }
        return z;
    }

    /**
     * From API 24 the query goes through the push interface for userId. Earlier releases ignore
     * userId and query the current user.
     */
    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flag, int userId) {
        if (Build.VERSION.SDK_INT >= 24) {
            return PushInterfaceManager.getInstance().queryBroadcastReceiversAsUser(intent, flag, userId);
        }
        Context context = PushCoreController.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        return pm.queryBroadcastReceivers(intent, flag);
    }

    /**
     * Collects receivers of the two push RECEIVE actions for one user. Each action has its own
     * try, so a failure on the first still lets the second run. Failures are not logged, and an
     * empty set comes back if both fail.
     */
    @Override
    public Set<IPushInterface.AppIdentity> queryReceiverIdentities(Context context, int userId) {
        HashSet<IPushInterface.AppIdentity> appIdentities = new HashSet<>();
        Intent intent = new Intent("com.vivo.pushservice.action.RECEIVE");
        int flag = getQueryFlags();
        try {
            addIdentities(queryBroadcastReceiversAsUser(intent, flag, userId), userId, appIdentities);
        } catch (Exception e) {}
        Intent clientIntent = new Intent("com.vivo.pushclient.action.RECEIVE");
        try {
            addIdentities(queryBroadcastReceiversAsUser(clientIntent, flag, userId), userId, appIdentities);
        } catch (Exception e) {}
        return appIdentities;
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getDeviceModel();
    }

    /**
     * Returns "" for no Context or an empty key. Otherwise it returns String.valueOf of the
     * provider value, so a null value becomes the text "null".
     */
    @Override
    public String getSystemProperty(String key) {
        Context context = PushCoreController.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return String.valueOf(CollectionUtils.getPropertyValue(context, key));
    }

    /**
     * Parses the version attribute (default "-1") of a framework feature; 1 or more means
     * supported. A non-numeric value or any Throwable leaves -1, and the result is cached either
     * way.
     */
    @Override
    public boolean isFrameworkSupportLocalNotificationControl() {
        if (this.localControlFlag != null) {
            Logger2.logInfo("SystemRelyImpl", "isFrameworkSupportLocalNotificationControl temp= ", this.localControlFlag);
            return this.localControlFlag;
        }

        int version = -1;
        try {
            version = Integer.parseInt(FtFeature.getFeatureAttribute("vivo.opt.notification.local_notification_control", "version", "-1"));
            Logger2.logInfo("SystemRelyImpl", "isFrameworkSupportLocalNotificationControl = ", version);
        } catch (Throwable e) {
            Logger2.errorThrowable("SystemRelyImpl", "isFrameworkSupportLocalNotificationControl error ", e);
        }

        this.localControlFlag = version >= 1 ? true : false;
        return this.localControlFlag;
    }

    /**
     * Reads the SDK version stored in the subscription backup for the package. Returns -1 for an
     * empty name or when there is no record.
     */
    @Override
    public long getSdkVersion(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1L;
        }

        BackupStore.StoredBackup backup = DependencyManager.getInstance().getClientState().getSubscribeDao().getStoredBackupByPkgName(pkgName);
        if (backup != null) {
            return backup.getSdkVersion();
        }
        return -1L;
    }

    /**
     * Cached after the first call: true when the app-info manager returns any object for the
     * call-service package under the current user. A later install or removal is not seen by this
     * instance.
     */
    @Override
    public boolean isCallServiceInstalled() {
        if (this.callServiceFlag != null) {
            return this.callServiceFlag;
        }

        Object obj = DependencyManager.getInstance().getAppInfoManager().getAppInfo("com.os.callservice", MultiUserManager.getMyUserId());
        if (obj == null) {
            this.callServiceFlag = false;
        } else {
            this.callServiceFlag = true;
        }

        return this.callServiceFlag;
    }

    /**
     * The attribute defaults to "" and only an exact "true" counts, so a missing attribute or an
     * exception caches false in the static field.
     */
    @Override
    public boolean isSupportLocalNotificationControlHaveNullCheck() {
        if (haveNullCheckFlag != null) {
            Logger2.logInfo("SystemRelyImpl", "isSupportLocalNotificationControlHaveNullCheck temp= ", haveNullCheckFlag);
            return haveNullCheckFlag;
        }

        boolean haveNullCheck = false;
        try {
            String haveNullCheckStr = FtFeature.getFeatureAttribute("vivo.opt.notification.local_notification_control", "have_null_check", "");
            Logger2.logInfo("SystemRelyImpl", "isSupportLocalNotificationControlHaveNullCheck = ", haveNullCheckStr);
            haveNullCheck = TextUtils.equals("true", haveNullCheckStr);
        } catch (Throwable e) {
            Logger2.errorThrowable("SystemRelyImpl", "isSupportLocalNotificationControlHaveNullCheck error ", e);
        }
        haveNullCheckFlag = Boolean.valueOf(haveNullCheck);
        return haveNullCheckFlag;
    }

    /**
     * Returns 787264 (0xC0340) on the new framework and 832 (0x340) otherwise. The larger value
     * contains every bit of the smaller plus 0xC0000.
     */
    private int getQueryFlags() {
        int queryFlag;
        if (DeviceFlags.isNewFramework()) {
            queryFlag = 787264;
        } else {
            queryFlag = 832;
        }
        return queryFlag;
    }

    /**
     * True only when archive support is on, the name is non-empty, a Context exists and the push
     * interface returns archived info for that user.
     */
    @Override
    public boolean isArchivedApp(String pkg, int userId) {
        if (DeviceFlags.isArchiveSupported()) {
            Context context = PushCoreController.getInstance().getContext();
            if (!TextUtils.isEmpty(pkg) && context != null && PushInterfaceManager.getInstance().getArchivedAppInfo(pkg, userId) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getOaid() {
        try {
            return DeviceIdUtils.getOaid();
        } catch (Throwable e) {
            Logger2.warn("SystemRelyImpl", " getOaid() " + e);
        }
        return "";
    }

    /**
     * Resolves one device UUID from a fallback chain: DependencyManager prefs, then the
     * PushPreferences key, then SecureSettings, then a fresh random UUID. Whatever is found is
     * written back to prefs and SecureSettings, so later calls stop at the first step. Example:
     * prefs empty and PushPreferences holding "abc" stores and returns "abc". An exception is
     * logged and returns the value reached so far, possibly "".
     */
    @Override
    public String getUuid() {
        String uuid = "";
        try {
            uuid = DependencyManager.getInstance().getPrefs().getDeviceUuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = PushPreferences.getInstance(PushCoreController.getInstance().getContext()).getString("com.vivo.pushservice.uuid");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = SecureSettings.getInstance().getUuid();
                }
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                }
                DependencyManager.getInstance().getPrefs().setDeviceUuid(uuid);
                SecureSettings.getInstance().setUuid(uuid);
            }
        } catch (Exception e) {
            Logger2.logException("SystemRelyImpl", e);
        }
        return uuid;
    }

    /**
     * Reads call.service.sdk.version from the app's own provider. A non-Integer result, including
     * null, gives -1, as does an invalid identity. Example: an app publishing 3 returns 3 and
     * passes isSdkVersionAvailable.
     */
    public int getCallServiceSdkVersion(IPushInterface.AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            return -1;
        }

        Context context = PushCoreController.getInstance().getContext();
        Object sdkVersionObj = CollectionUtils.getProviderValue(context, appIdentity.getPackageName(), "call.service.sdk.version");
        if (sdkVersionObj instanceof Integer) {
            return (Integer) sdkVersionObj;
        }

        return -1;
    }

    /**
     * On a device whose type equals deviceType, the serial is returned instead of the IMEI. Any
     * exception is logged and yields "".
     */
    @Override
    public String getImei() {
        try {
            if (deviceType.equals(DeviceInfo.getDeviceType())) {
                return SerialProvider.getSerial();
            }
            return DeviceIdUtils.getImei();
        } catch (Exception e) {
            Logger2.info("SystemRelyImpl", "get imei/sn error ");
            return "";
        }
    }

    /**
     * Collects identities from both push RECEIVE actions for the current user and for user 999.
     * The 999 query is skipped when the current user is 999, so those entries are not fetched
     * twice. Within one action, a failure on the first query also skips its 999 query, but the
     * other action still runs.
     */
    @Override
    public Set<IPushInterface.AppIdentity> findAllPushReceivers(Context context) {
        HashSet<IPushInterface.AppIdentity> appIdentities = new HashSet<>();
        Intent intent = new Intent("com.vivo.pushservice.action.RECEIVE");
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        int flag = getQueryFlags();
        try {
            addIdentities(queryBroadcastReceiversAsUser(intent, flag, myUserId), myUserId, appIdentities);
            if (myUserId != 999) {
                addIdentities(queryBroadcastReceiversAsUser(intent, flag, 999), 999, appIdentities);
            }
        } catch (Exception e) {
            Logger2.errorThrowable("SystemRelyImpl", "findAllPushAppIdentityByReceiver error ", e);
        }
        Intent clientIntent = new Intent("com.vivo.pushclient.action.RECEIVE");
        try {
            addIdentities(queryBroadcastReceiversAsUser(clientIntent, flag, myUserId), myUserId, appIdentities);
            if (myUserId != 999) {
                addIdentities(queryBroadcastReceiversAsUser(clientIntent, flag, 999), 999, appIdentities);
            }
        } catch (Exception e) {
            Logger2.errorThrowable("SystemRelyImpl", "findAllPushAppIdentityByReceiver error ", e);
        }
        return appIdentities;
    }

    /**
     * An invalid identity is false; otherwise the answer is AbeProcessObserver's survival record
     * for that package.
     */
    @Override
    public boolean isAppProcessAlive(IPushInterface.AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            return false;
        }

        return AbeProcessObserver.getInstance().isSurviveByPkgName(appIdentity);
    }

    /**
     * Under the instance monitor, seeds the counter on first use, then advances it twice and
     * returns the second value. Reaching Integer.MAX_VALUE on the first step resets it to 0 before
     * the second step. Example: stored 5000 returns 5002, while stored Integer.MAX_VALUE - 1
     * resets and returns 1.
     */
    @Override
    public int nextSequence() {
        int next;
        synchronized (this) {
            if (this.sequence == null) {
                initSequence();
            }
            next = this.sequence.intValue() + 1;
            this.sequence = Integer.valueOf(next);
            if (next >= Integer.MAX_VALUE) {
                this.sequence = 0;
            }
            next = this.sequence.intValue() + 1;
            this.sequence = Integer.valueOf(next);
        }
        return next;
    }

    /**
     * Seeds from milliseconds since boot. Values at or above Integer.MAX_VALUE, about 24.8 days of
     * uptime, seed 0 instead of overflowing the int cast. The null check is repeated inside the
     * lock. The monitor is re-entrant, so nextSequence may call this while already holding it.
     */
    private void initSequence() {
        synchronized (this) {
            if (this.sequence == null) {
                long realTimeMillis = SystemClock.elapsedRealtime();
                if (realTimeMillis >= 2147483647L) {
                    this.sequence = 0;
                } else {
                    this.sequence = (int) realTimeMillis;
                }
            }
        }
    }

    @Override
    public boolean areNotificationsEnabledForPackage(String str, int i) {
        return PushInterfaceManager.getInstance().areNotificationsEnabledForPackage(str, i);
    }

    /**
     * Only COMPONENT_ENABLED_STATE_DISABLED (2) reports false; the default state (0) and the other
     * states count as enabled. The platform throws IllegalArgumentException for an unknown
     * component, and it is not caught here.
     */
    @Override
    public boolean isComponentEnabled(String str, String str2) {
        PackageManager packageManager = PushCoreController.getInstance().getContext().getPackageManager();
        int componentEnabledSetting = packageManager.getComponentEnabledSetting(new ComponentName(str, str2));
        DependencyManager.getInstance().getConfigHolder().logInfo("SystemRelyImpl", " checkComponentEnable pkg= " + str + "  componentPath = " + str2 + " status= " + componentEnabledSetting);
        return componentEnabledSetting != 2;
    }

    /** Forced channel grouping needs the framework to modify a package's channel groups. */
    @Override
    public boolean isForceGroupSupported() {
        return PushInterfaceManager.getInstance().isGroupModifyFromFramework();
    }

    // The capability bits below have no source on this device (no feature attribute or property
    // names them), so they stay unset, as DeviceFlags reports vendor features.
    @Override
    public boolean isSdkSupportSwitch8Enabled() {
        return false;
    }

    @Override
    public boolean isSdkSupportSwitch40Enabled() {
        return false;
    }

    @Override
    public boolean isSdkSupportSwitch80Enabled() {
        return false;
    }

    @Override
    public boolean isNmMemoryDisabled() {
        return false;
    }

    @Override
    public boolean isSwitchVersionCacheEnabled() {
        return false;
    }

    @Override
    public boolean isAppAliveLaunchEnabled() {
        return false;
    }
}
