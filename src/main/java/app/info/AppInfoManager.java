/*
 * Keeps lazily built caches of installed-app details for push delivery: AppInfo records keyed
 * "userId-pkgName", the package names under each uid, and a separate cache of archived packages.
 * initInstalledAppList fills them once from the package manager, covering launcher apps, hidden
 * apps and archived apps for the current user, plus user 999 when that differs. It then registers
 * the instance as a package-change and hidden-change listener, so later install, replace, remove
 * and hide events patch the caches instead of rebuilding them. getAppInfo, getArchivedAppInfo and
 * getPackageNames call initInstalledAppList first, then read the cache and fall back to a direct
 * package-manager lookup on a miss. appCache and uidPackages are guarded by the AppInfoManager
 * class lock and archivedCache by its own monitor; during initialization the archived lock is
 * taken inside the class lock.
 */
package app.info;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.SparseArray;

import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.crypto.PushCorePackageUtils;

import app.config.AppUtils;
import app.config.PackageUtils;

import app.util2.DeviceFlags;
import app.util2.Logger2;
import app.util2.StringUtils;

import app.packagechange2.PackageChangeMonitor;

/**
 * 客户端应用信息管理类
 * app信息的加载方式采用懒加载的方式，仅在需要使用app信息时再初始化
 */
public class AppInfoManager implements PackageChangeMonitor.PackageChangeListener,
        PackageChangeMonitor.HiddenChangeListener {
    /**
     * Maps each uid to the package names that run under it; filled alongside appCache, read by
     * getPackageNames and guarded by the class lock.
     */
    private final SparseArray<ArraySet<String>> uidPackages = new SparseArray<>();
    /**
     * Installed-app records keyed "userId-pkgName", e.g. "0-com.example.app" for user 0, guarded
     * by the class lock; the listener callbacks treat an empty map as "not initialized yet".
     */
    private final ArrayMap<String, AppInfo> appCache = new ArrayMap<>();

    /**
     * 缓存已归档app的信息
     */
    private final ArrayMap<String, AppInfo> archivedCache = new ArrayMap<>();
    /**
     * Obtained once in the constructor and used for all current-user lookups made directly in this
     * class.
     */
    private final PackageManager packageManager;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static AppInfoManager sInstance;

    private AppInfoManager() {
        packageManager = PackageManagerDelegate.getInstance().getPackageManager();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AppInfoManager getInstance() {
        if (null == sInstance) {
            synchronized (AppInfoManager.class) {
                if (null == sInstance) {
                    sInstance = new AppInfoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Updates a cached entry in place when a package's hidden state changes; a package that is not
     * cached is ignored, not loaded. The intent needs a data URI whose scheme-specific part is the
     * package name and a "userId" extra; a missing extra defaults to -1 and drops the event.
     */
    @Override
    public void onHiddenChange(Intent intent, boolean hidden) {
        if (intent != null) {
            Uri data = intent.getData();
            int userId = intent.getIntExtra("userId", -1);
            if (data != null && userId != -1) {
                String pkgName = data.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(pkgName)) {
                    synchronized (AppInfoManager.class) {
                        // Before the first fill there is nothing to patch, and that fill reads
                        // hidden state itself.
                        if (appCache.isEmpty()) {
                            return;
                        }
                        AppInfo appInfo = appCache.get(StringUtils.concat(userId, "-", pkgName));
                        Logger2.info("AppInfoManager", StringUtils.concat("onHiddenChange: ", appInfo));
                        if (appInfo != null) {
                            appInfo.setPrivateFlag(hidden);
                            // The push flag is recomputed because hasPushReceiver takes the hidden
                            // state as an input.
                            appInfo.setIsPush(PackageUtils.hasPushReceiver(pkgName, hidden));
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps both caches in step with install, replace and remove broadcasts, with the same intent
     * requirements as onHiddenChange.
     */
    @Override
    public void onPackageChange(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            int userId = intent.getIntExtra("userId", -1);
            if (data != null && userId != -1) {
                String pkgName = data.getSchemeSpecificPart();
                // Events before initialization are dropped; the lock is released before the
                // updates because each helper takes its own lock, and addAppCache queries the
                // package manager outside it.
                synchronized (AppInfoManager.class) {
                    if (appCache.isEmpty()) {
                        return;
                    }
                }
                String action = intent.getAction();
                if ("android.intent.action.PACKAGE_ADDED".equals(action)
                        || "android.intent.action.PACKAGE_REPLACED".equals(action)) {
                    // Reloading gives a replaced package fresh version and flags; a package
                    // restored from archive also leaves the archived cache.
                    addAppCache(userId, pkgName);
                    removeArchivedAppCache(userId, pkgName);
                } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    // A removal flagged with EXTRA_ARCHIVAL keeps the package visible as archived,
                    // while a plain removal forgets it there too; in both cases the installed
                    // entry is removed afterwards.
                    if (intent.getBooleanExtra(Intent.EXTRA_ARCHIVAL, false)) {
                        addArchivedAppCache(userId, pkgName);
                    } else {
                        removeArchivedAppCache(userId, pkgName);
                    }
                    removeAppCache(userId, pkgName);
                }
            }
        }
    }

    /**
     * 获取订阅推送业务的应用集合
     */
    public Set<IPushInterface.AppIdentity> getPushAppSets() {
        // The two receiver sets are merged into one HashSet so a package listed in both is handled
        // once; each non-empty name becomes an identity for the current user if isValid accepts
        // it.
        Set<String> pushServiceReceiverPackages =
                PushCorePackageUtils.getPushServiceReceiverPackages(PushCoreController.getInstance().getContext());   // 服务端应用集合
        Set<String> pushReceiverPackages =
                PushCorePackageUtils.getPushClientReceiverPackages(PushCoreController.getInstance().getContext());    // 客户端应用集合
        Set<String> pkgSet = new HashSet<>();
        pkgSet.addAll(pushServiceReceiverPackages);
        pkgSet.addAll(pushReceiverPackages);
        int myUserId = PushEngineProxy.getInstance().getMyUserId();
        Set<IPushInterface.AppIdentity> result = new HashSet<>();
        for (String packageName : pkgSet) {
            if (!TextUtils.isEmpty(packageName)) {
                IPushInterface.AppIdentity pai = new IPushInterface.AppIdentity(packageName, myUserId);
                if (pai.isValid()) {
                    result.add(pai);
                }
            }
        }

        // also collect the packages installed for user 999
        if (myUserId != 999) {
            for (String pkg : pkgSet) {
                // loadAppInfo serves only as an existence check for user 999 here; its record is
                // discarded rather than cached, and the result set absorbs any duplicate identity.
                AppInfo ai = loadAppInfo(pkg, 0, 999);
                if (ai != null) {
                    IPushInterface.AppIdentity pai = new IPushInterface.AppIdentity(pkg, 999);
                    if (pai.isValid()) {
                        result.add(pai);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据包名获取应用信息 对象
     */
    public AppInfo getAppInfo(int userId, String pkgName) {
        // An empty or null name returns null without initializing anything.
        if (!TextUtils.isEmpty(pkgName)) {
            initInstalledAppList();
            synchronized (AppInfoManager.class) {
                AppInfo appInfo = appCache.get(StringUtils.concat(userId, "-", pkgName));
                // On a miss the package is loaded with flags 0 for the given user and cached; a
                // package that is not found stays uncached, so every later call for it queries the
                // package manager again.
                if (appInfo == null) {
                    appInfo = loadAppInfo(pkgName, 0, userId);
                    if (appInfo != null) {
                        appCache.put(StringUtils.concat(userId, "-", pkgName), appInfo);
                    }

                }
                return appInfo;
            }
        }
        return null;
    }

    /**
     * 获取已归档的应用信息。
     */
    public AppInfo getArchivedAppInfo(int userId, String pkgName) {
        // Without archive support, or with an empty name, null is returned before any
        // initialization or lookup.
        if (!DeviceFlags.isArchiveSupported() || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        initInstalledAppList();
        synchronized (archivedCache) {
            String key = StringUtils.concat(userId, "-", pkgName);
            AppInfo archivedAppInfo = archivedCache.get(key);
            if (archivedAppInfo == null) {
                try {
                    // The lookup passes no user id, so it reads through this class's package
                    // manager, while the cache key above uses the userId argument.
                    PackageInfo info = packageManager.getPackageInfo(pkgName,
                            PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES
                                    | PackageManager.MATCH_DIRECT_BOOT_AWARE
                                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE));
                    if (info == null) {
                        return null;
                    }
                    ApplicationInfo appInfo = info.applicationInfo;
                    // buildArchivedAppInfo also stores the record, keyed by the user derived from
                    // its uid; a package that exists but is not archived yields null.
                    if (appInfo != null && appInfo.isArchived) {
                        return buildArchivedAppInfo(info);
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    // A package that is not found is logged and null is returned.
                    Logger2.error("AppInfoManager", "not find archived app.", exception);
                }
            }
            return archivedAppInfo;
        }
    }

    /**
     * 根据应用 uid 获取应用包名列表
     */
    public ArraySet<String> getPackageNames(int uid) {
        // A uid of zero or below returns null immediately.
        if (uid <= 0) return null;
        initInstalledAppList();
        synchronized (AppInfoManager.class) {
            ArraySet<String> pkgSet = uidPackages.get(uid);
            // An empty cached set counts as a miss and triggers a fresh getPackagesForUid query.
            if (null == pkgSet || pkgSet.isEmpty()) {
                String[] pkgArr = packageManager.getPackagesForUid(uid);
                if (pkgArr != null && pkgArr.length > 0) {
                    pkgSet = new ArraySet<>();
                    pkgSet.addAll(Arrays.asList(pkgArr));
                    // The caller receives the same set object that is stored, so changes made to
                    // it appear in later results.
                    uidPackages.put(uid, pkgSet);
                    return pkgSet;
                }
                // Nothing found for the uid: null is returned and nothing is cached.
                return null;
            } else {
                return uidPackages.get(uid);
            }
        }
    }

    /**
     * 主动初始化缓存中应用列表；
     * 该方法执行后，此后的应用安装、覆盖安装等信息将会刷新到此应用列表中
     */
    public void initInstalledAppList() {
        // If either map already holds entries the method returns, so after a successful fill each
        // call costs only the lock; the whole fill runs under the class lock, making concurrent
        // getters wait until it is complete.
        synchronized (AppInfoManager.class) {
            if ((uidPackages.size() > 0) || (appCache.size() > 0)) return;
            int myUserId = AppUtils.getMyUserId();

            List<PackageInfo> allInstalledPackages = new ArrayList<PackageInfo>();
            List<ResolveInfo> ris = null;
            // Only packages with a launcher activity are gathered; the try wraps the whole loop,
            // so one failing lookup ends this pass and keeps just the packages collected before
            // it.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ris = packageManager.queryIntentActivities(intent, 0);
                if ((ris != null) && (ris.size() > 0)) {
                    for (ResolveInfo ri : ris) {
                        if (ri != null) {
                            String apkPkgName = ri.activityInfo.packageName;
                            PackageInfo pi = packageManager.getPackageInfo(apkPkgName, 0);
                            if (pi != null) {
                                // A package with several launcher activities appears several times
                                // in ris; the contains check, which uses equals, decides whether
                                // another PackageInfo is added.
                                if (!allInstalledPackages.contains(pi)) {
                                    allInstalledPackages.add(pi);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // When the current user is not 999, the same launcher list is looked up again for user
            // 999 through getPackageInfoAsUser, adding those packages' user-999 records.
            if (myUserId != 999) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ris = packageManager.queryIntentActivities(intent, 0);
                    if ((ris != null) && (ris.size() > 0)) {
                        for (ResolveInfo ri : ris) {
                            if (ri != null) {
                                String apkPkgName = ri.activityInfo.packageName;
                                PackageInfo pi = PackageManagerDelegate.getInstance().getPackageInfoAsUser(apkPkgName, 0,
                                        999);
                                if (pi != null) {
                                    if (!allInstalledPackages.contains(pi)) {
                                        allInstalledPackages.add(pi);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // In this pass the push flag comes from one shared getPushBroadcastApps set instead of
            // a per-package hasPushReceiver call.
            Set<String> pushBroadcastApps = PackageUtils.getPushBroadcastApps();
            int allInstalledPackagesSize = allInstalledPackages.size();
            for (int i = 0; i < allInstalledPackagesSize; i++) {
                PackageInfo pi = allInstalledPackages.get(i);
                AppInfo ai = new AppInfo();
                int uid = pi.applicationInfo.uid;
                String pkgName = pi.packageName;
                ai.setUid(uid);
                ai.setPkgName(pkgName);
                ai.setVersionName(pi.versionName);
                ai.setVersionCode(pi.versionCode);
                // An app counts as system when it is flagged as a system app or as an updated
                // system app.
                ai.setSystemFlag(((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
                ai.setSystemSig(PackageUtils.isSystemSignedPackage(pkgName));
                // Every launcher record starts as not hidden; hidden apps are handled by the next
                // pass.
                ai.setPrivateFlag(false);
                ai.setIsPush(pushBroadcastApps.contains(pkgName));
                ai.setIconId(pi.applicationInfo.icon);
                ai.setFirstInstallTime(pi.firstInstallTime);
                // The key's user part is derived from the uid, so a record found for user 999 is
                // keyed by its own user, not myUserId.
                appCache.put(StringUtils.concat(AppUtils.uidToUserId(uid), "-", pkgName), ai);
                // Creates the uid's set on first use, then adds the name if absent; putting the
                // same set back leaves the map unchanged.
                if (uidPackages.indexOfKey(uid) < 0) {
                    uidPackages.put(uid, new ArraySet<String>());
                }
                ArraySet<String> pkgSet = uidPackages.get(uid);
                if (!pkgSet.contains(pkgName)) {
                    pkgSet.add(pkgName);
                    uidPackages.put(uid, pkgSet);
                }
            }

            List<ApplicationInfo> allPrivateApps = new ArrayList<>();
            // Hidden apps for the current user, plus user 999 when different, are loaded with
            // flags 256 so loadAppInfo marks them private; each replaces any launcher record that
            // has the same key.
            List<ApplicationInfo> hiddenInCur =
                    PackageManagerDelegate.getInstance().getAllHiddenApplications(14);
            if (hiddenInCur != null && hiddenInCur.size() > 0) {
                allPrivateApps.addAll(hiddenInCur);
            }
            if (myUserId != 999) {
                List<ApplicationInfo> hiddenInPri =
                        PackageManagerDelegate.getInstance().getAllHiddenApplicationsAsUser(14, 999);
                if (hiddenInPri != null && hiddenInPri.size() > 0) {
                    allPrivateApps.addAll(hiddenInPri);
                }
            }
            int allPrivateAppsSize = allPrivateApps.size();
            for (int i = 0; i < allPrivateAppsSize; i++) {
                ApplicationInfo item = allPrivateApps.get(i);
                AppInfo ai = loadAppInfo(item.packageName, 256, AppUtils.uidToUserId(item.uid));
                if (ai != null) {
                    ai.setPrivateFlag(true);
                    int uid = ai.getUid();
                    String pkgName = ai.getPkgName();
                    // Replaces the hasPushReceiver result from loadAppInfo with the shared
                    // broadcast set, matching the launcher pass.
                    ai.setIsPush(pushBroadcastApps.contains(pkgName));
                    appCache.put(StringUtils.concat(AppUtils.uidToUserId(uid), "-", pkgName), ai);
                    if (uidPackages.indexOfKey(uid) < 0) {
                        uidPackages.put(uid, new ArraySet<String>());
                    }
                    ArraySet<String> pkgSet = uidPackages.get(uid);
                    if (!pkgSet.contains(pkgName)) {
                        pkgSet.add(pkgName);
                        uidPackages.put(uid, pkgSet);
                    }
                }
            }
            // Archived packages come from a single getInstalledPackages call; buildArchivedAppInfo
            // stores each record, so the archivedCache lock is taken here inside the class lock.
            if (DeviceFlags.isArchiveSupported()) {
                try {
                    List<PackageInfo> allArchivedPackages = packageManager.getInstalledPackages(
                            PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES
                                    | PackageManager.MATCH_DIRECT_BOOT_AWARE
                                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE));
                    if (allArchivedPackages != null && !allArchivedPackages.isEmpty()) {
                        synchronized (archivedCache) {
                            for (PackageInfo item : allArchivedPackages) {
                                if (item.applicationInfo.isArchived) {
                                    buildArchivedAppInfo(item);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    // A failure here is logged and the installed-app caches keep what was already
                    // filled.
                    Logger2.error("AppInfoManager", "initArchivedCacheMap error.", exception);
                }
            }
            Logger2.debugParts("AppInfoManager", StringUtils.concat("initInstalledAppList mAppCacheMap: ", appCache.size()),
                    " initArchivedAppList mArchivedCacheMap: ", archivedCache.size());
            // Listeners are registered only after the fill, so incoming events patch caches that
            // are already built.
            PackageChangeMonitor.getInstance().addPackageChangeListener(this, null);
            PackageChangeMonitor.getInstance().addHiddenChangeListener(this, null);
        }
    }

    /**
     * The package-manager query runs before the lock is taken, then both maps are updated together
     * under it; a package that cannot be loaded changes nothing.
     */
    private void addAppCache(int userId, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        AppInfo ai = loadAppInfo(pkgName, 0, userId);
        if (ai != null) {
            synchronized (AppInfoManager.class) {
                int uid = ai.getUid();
                // The key uses the user derived from the loaded uid, not the userId argument.
                pkgName = ai.getPkgName();
                appCache.put(StringUtils.concat(AppUtils.uidToUserId(uid), "-", pkgName), ai);
                if (uidPackages.indexOfKey(uid) < 0) {
                    uidPackages.put(uid, new ArraySet<String>());
                }
                ArraySet<String> pkgSet = uidPackages.get(uid);
                if (!pkgSet.contains(pkgName)) {
                    pkgSet.add(pkgName);
                    uidPackages.put(uid, pkgSet);
                }
                Logger2.info("AppInfoManager", StringUtils.concat("addAppCache mAppCacheMap: ", appCache.size()));
            }
        }
    }

    /**
     * Records a package that has just been archived; failed lookups are only logged.
     */
    private void addArchivedAppCache(int userId, String pkgName) {
        if (!DeviceFlags.isArchiveSupported()) {
            return;
        }
        Logger2.debugParts("AppInfoManager", "addArchivedAppCache, userId:", userId, ", pkgName:", pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            synchronized (archivedCache) {
                // The lock is held across the query and the store, so the lookup and insertion
                // happen as one step for other users of archivedCache.
                PackageInfo info = packageManager.getPackageInfo(pkgName,
                        PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES
                                | PackageManager.MATCH_DIRECT_BOOT_AWARE
                                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE));
                if (info == null) {
                    return;
                }
                // Nothing is stored unless the package manager reports the package as archived.
                if (info.applicationInfo != null && info.applicationInfo.isArchived) {
                    buildArchivedAppInfo(info);
                }
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.error("AppInfoManager", "not find archived app.", exception);
        }
    }

    /**
     * Stores into archivedCache, so the caller must hold its lock, as all three callers do. The
     * record gets private flag false and a push flag from hasPushReceiver with hidden set to
     * false.
     */
    private AppInfo buildArchivedAppInfo(PackageInfo info) {
        AppInfo archivedAppInfo = new AppInfo();
        int uid = info.applicationInfo.uid;
        String pkgName = info.packageName;
        archivedAppInfo.setUid(uid);
        archivedAppInfo.setPkgName(pkgName);
        archivedAppInfo.setVersionName(info.versionName);
        archivedAppInfo.setVersionCode(info.versionCode);
        archivedAppInfo.setSystemFlag(((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                || ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
        archivedAppInfo.setSystemSig(PackageUtils.isSystemSignedPackage(pkgName));
        archivedAppInfo.setPrivateFlag(false);
        archivedAppInfo.setIsPush(PackageUtils.hasPushReceiver(pkgName, false));
        archivedAppInfo.setIconId(info.applicationInfo.icon);
        archivedAppInfo.setFirstInstallTime(info.firstInstallTime);
        archivedCache.put(StringUtils.concat(AppUtils.uidToUserId(uid), "-", pkgName), archivedAppInfo);
        return archivedAppInfo;
    }

    /**
     * Removes the user's entry and takes the name out of its uid's set, dropping the uid once the
     * set empties; a package that is not cached leaves uidPackages untouched.
     */
    private void removeAppCache(int userId, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return;
        synchronized (AppInfoManager.class) {
            AppInfo packageInfo = null;
            if (!appCache.isEmpty()) {
                packageInfo = appCache.remove(StringUtils.concat(userId, "-", pkgName));
            }
            if (null != packageInfo) {
                // The uid comes from the removed record because the broadcast supplies only the
                // user and the package name.
                ArraySet<String> packageNameSet = uidPackages.get(packageInfo.getUid());
                if (null != packageNameSet) {
                    if (!packageNameSet.isEmpty()) {
                        packageNameSet.remove(pkgName);
                    }

                    if (!packageNameSet.isEmpty()) {
                        uidPackages.put(packageInfo.getUid(), packageNameSet);
                    } else {
                        uidPackages.remove(packageInfo.getUid());
                    }
                }
            }
            Logger2.info("AppInfoManager", StringUtils.concat("removeAppCache mAppCacheMap: ", appCache.size()));
        }
    }

    /**
     * Drops the archived entry for this user and package; nothing happens without archive support
     * or when the cache is empty.
     */
    private void removeArchivedAppCache(int userId, String pkgName) {
        if (!DeviceFlags.isArchiveSupported()) {
            return;
        }
        Logger2.debug("AppInfoManager", "removeArchivedAppCache userId:" + userId + " pkgName:" + pkgName);
        synchronized (archivedCache) {
            if (!archivedCache.isEmpty()) {
                archivedCache.remove(StringUtils.concat(userId, "-", pkgName));
            }
        }
    }

    /**
     * Builds a fresh record without touching any cache: the current user goes through
     * getPackageInfo, other users through getPackageInfoForUser, and null is returned when the
     * package is not found.
     */
    public AppInfo loadAppInfo(String pkgName, int flags, int userId) {
        PackageInfo packageInfo;
        if (AppUtils.getMyUserId() == userId) {
            packageInfo = PackageUtils.getPackageInfo(pkgName, flags);
        } else {
            packageInfo = PackageUtils.getPackageInfoForUser(pkgName, flags, userId);
        }
        if (packageInfo != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.setUid(packageInfo.applicationInfo.uid);
            appInfo.setPkgName(pkgName);
            appInfo.setSystemFlag(((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
            appInfo.setSystemSig(PackageUtils.isSystemSignedPackage(pkgName));
            // The private flag is set only when flags equals exactly 256, the value
            // initInstalledAppList passes for hidden apps; any other value, including combined
            // flags, gives false.
            appInfo.setPrivateFlag(flags == 256);
            // The push check uses the private flag just set, so hidden and visible records of the
            // same package can differ.
            appInfo.setIsPush(PackageUtils.hasPushReceiver(pkgName, appInfo.isPrivateFlag()));
            appInfo.setVersionCode(packageInfo.versionCode);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setIconId(packageInfo.applicationInfo.icon);
            appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
            return appInfo;
        }
        return null;
    }
}
