/*
 * Applies local, per-app notification controls to other apps' channels and posted notifications. A
 * single instance is built once. Its init reads the server flags, registers for refreshes,
 * prepares the per-app config cache, and creates the duration, count and channel controllers that
 * do the actual work. Each callback (channel change, post, filter, package add) first checks the
 * local-control flags, whether the app is a push app, whether it is a system app, and whether the
 * package is still pending in localAppStatusMap. It then hands the event, with the app's cached
 * AppControlInfo or the other-app fallback config, to one of those controllers. onRefresh reloads
 * the flags and the pending-package list from the database.
 */
package app.channel;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.callback.RefreshListener;

import app.notification.db.LocalNotificationDbOperatorImpl;
import app.notification2.LocalControlConfig;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.cache.LocalConfigCache;
import app.push.config.PushConfig2;
import app.user.MultiUserManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import notify.control.AppControlInfo;
import notify.control.ChannelControlInfo;
import notify.control.ChannelSwitch;

public class LocalNotificationControlManager implements RefreshListener {
    /**
     * The callbacks read these flags without locking, and loadControlConfig rewrites them on each
     * refresh; volatile makes the new values visible to the other threads.
     */
    private volatile boolean openLocalControl;
    private volatile boolean localControlReady;
    private volatile boolean innerAppLocalControl;
    private volatile boolean channelForceGroupOpen;
    /**
     * Count-based control, fed only from applyControl when the blocked flag is passed and the
     * count is positive.
     */
    private LocalNotificationNumControl channelController;
    /**
     * Handles channel creation, channel modification and full-config reloads for apps.
     */
    private NotificationChannelController channelHandler;
    private PushConfig2 serverConfig;

    /**
     * Duration-based control; it receives every dispatched post and every forwarded filtered
     * notification.
     */
    private LocalNotificationDurationControl notificationHandler;
    private LocalConfigCache appControlCache;

    /**
     * Maps a package name to its ChannelSwitch; an entry that is not enabled makes the
     * channel-change and post callbacks skip that package. Single lookups run without the lock,
     * while lock guards the clear-and-rebuild and the pending scan.
     */
    Map<String, ChannelSwitch> localAppStatusMap = new ConcurrentHashMap<>();
    private final Object lock = new Object();

    /**
     * Persists before caching, so the database holds the entry that readLocalAppStatus later
     * rebuilds the map from.
     */
    private void addLocalAppStatus(String pkgName) {
        ChannelSwitch channelSwitch = new ChannelSwitch(pkgName, 0);
        LocalNotificationDbOperatorImpl.getInstance().saveLocalAppStatus(channelSwitch);
        localAppStatusMap.put(pkgName, channelSwitch);
    }


    /**
     * The holder class creates the instance, and so runs init, on the first call only.
     */
    public static synchronized LocalNotificationControlManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LocalNotificationControlManager() {
        init();
    }

    /**
     * Picks what to apply from the app's cached config. A channel that is missing from the config
     * or marked blocked gets importance 0 with the ope duration and count. An allowed channel gets
     * importance 1 with the sys duration and count. A channel that is neither blocked nor allowed
     * gets nothing. With no app config, only the duration control applies, and only when the
     * other-app config is open with a positive duration.
     */
    private void dispatchNotification(StatusBarNotification statusBarNotification, String channelId, AppControlInfo appCache) {
        if (appCache != null) {
            ChannelControlInfo channelCache = appCache.getChannel(channelId);
            if (channelCache == null) {
                applyControl(statusBarNotification, 0, appCache.isBlocked(), appCache.getOpeDuration(), appCache.getOpeNum());
                return;
            }
            if (channelCache.isBlocked()) {
                applyControl(statusBarNotification, 0, appCache.isBlocked(), appCache.getOpeDuration(), appCache.getOpeNum());
                return;
            } else if (channelCache.isAllowed()) {
                applyControl(statusBarNotification, 1, appCache.isBlocked(), appCache.getSysDuration(), appCache.getSysNum());
                return;
            }
        } else {
            LocalControlConfig.OtherAppConfig otherAppConfig = appControlCache.getOtherAppConfig();
            if (otherAppConfig != null && otherAppConfig.isOpen() && otherAppConfig.getOpeDuration() > 0) {
                notificationHandler.onNotificationPosted(statusBarNotification, otherAppConfig.getOpeDuration(), 0);
            }

        }
    }

    /**
     * Duration control always runs. Count control runs only when number (callers pass the app's
     * blocked state) is true and num is positive; for example, num 0 skips it.
     */
    private void applyControl(StatusBarNotification statusBarNotification, int importance, boolean number, int duration, int num) {
        notificationHandler.onNotificationPosted(statusBarNotification, duration, importance);
        if (number && num > 0) {
            channelController.onNotificationPosted(statusBarNotification, importance, num);
        }
    }

    /**
     * serverConfig must be set before loadControlConfig reads it, and the flags must be loaded
     * before the cache init, readLocalAppStatus and initNotificationDb, which all check
     * openLocalControl.
     */
    private void init() {
        // init properties
        Context context = PushCoreController.getInstance().getContext();
        serverConfig = ServerConfigManagerImpl.getInstance(context);
        loadControlConfig();
        // This registration happens before the controllers below exist, which is why onRefresh
        // null-checks them.
        ListenerRegistry.getInstance().getRefreshCache().register(this);

        appControlCache = LocalConfigCache.getInstance();
        // The cache is initialized here only when local control is on at construction time.
        if (openLocalControl) {
            appControlCache.init(context);
        }

        notificationHandler = new LocalNotificationDurationControl(serverConfig);
        notificationHandler.syncFromNotificationCenter();

        channelController = new LocalNotificationNumControl();
        channelHandler = new NotificationChannelController(serverConfig);
        readLocalAppStatus();
        initNotificationDb();
    }

    /**
     * Returns true only when the channel id is in the push interface's channel list and id is
     * neither 0 nor -1; onNotificationPosted leaves such posts alone.
     */
    public static boolean isVpushChannel(long id, String channelId) {
        if (!com.vivo.push.PushInterfaceManager.getInstance().getVpushChannelList().contains(channelId)) {
            return false;
        }
        if (id == 0L || id == -1L) {
            return false;
        }
        return true;
    }

    /**
     * Double-checked locking on the volatile localControlReady starts the serial provider at most
     * once per process. The flag is set even without framework support, so support is not
     * rechecked. Below API 26, or with control off, it returns without marking ready, so a refresh
     * that later turns control on can still run it.
     */
    private void initNotificationDb() {
        if (Build.VERSION.SDK_INT < 26 || !openLocalControl) {
            return;
        }
        if (localControlReady) {
            return;
        }
        synchronized (this) {
            if (!localControlReady) {
                if (DependencyManager.getInstance().getCoreSettings().isFrameworkSupportLocalNotificationControl()) {
                    (SerialProvider.getInstance()).start();
                }
                localControlReady = true;
            }
        }
    }

    private void loadControlConfig() {
        openLocalControl = serverConfig.isOpenLocalNotificationControl();
        innerAppLocalControl = serverConfig.isInnerAppLocalNotificationControl();
        channelForceGroupOpen = serverConfig.isChannelForceGroupOpen();
    }

    /**
     * Passes an app's existing channels, its config and the other-app fallback to the channel
     * controller. It skips API levels below 26, local control off, null or non-push apps, empty
     * lists, and system-flagged or system-signed apps unless inner-app control is on.
     */
    public void handleAddAppCreatedChannel(AppInfo appInfo, List<NotificationChannel> appChannelList) {
        if (Build.VERSION.SDK_INT < 26 || !openLocalControl) {
            return;
        }
        if (appInfo == null || !appInfo.isPush()) {
            Logger2.warn("LocalNotificationControlManager", "handleAddAppCreatedChannel return: ", appInfo == null ? "appInfo is null" : "appInfo is not push");
            return;
        }
        if (CollectionUtils.isEmpty(appChannelList)) {
            return;
        }
        if ((appInfo.isSystemFlag() || appInfo.isSystemSig()) && !innerAppLocalControl) {
            return;
        }
        AppControlInfo appControlInfo = appControlCache.getAppControlInfo(appInfo.getPkgName());
        channelHandler.handleAddAppCreatedChannels(appInfo, appChannelList, appControlInfo, appControlCache.getOtherAppConfig());
    }

    /**
     * Returns false unless force-group is on. Otherwise a push app that passes the system-app gate
     * counts as controlled if its own config is blocked, or, when it has no config, if the
     * other-app config is open. Synchronized on the instance, the same monitor initNotificationDb
     * uses.
     */
    public synchronized boolean isAppLocalControlled(final String pkg) {
        if (TextUtils.isEmpty(pkg) || !channelForceGroupOpen) {
            return false;
        }

        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkg, com.vivo.push.PushInterfaceManager.getInstance().getMyUserId());
        if (appInfo == null || !appInfo.isPush()) {
            return false;
        }
        if ((appInfo.isSystemFlag() || appInfo.isSystemSig()) && !innerAppLocalControl) {
            return false;
        }

        AppControlInfo appControlInfo = appControlCache.getAppControlInfo(pkg);
        if (appControlInfo != null) {
            return appControlInfo.isBlocked();
        }

        LocalControlConfig.OtherAppConfig otherAppConfig = appControlCache.getOtherAppConfig();
        return otherAppConfig != null && otherAppConfig.isOpen();
    }

    /**
     * Applies control to an added package's current channels, then marks the package processed
     * through updateLocalAppStatus, so channel and post callbacks stop skipping it. The status
     * update happens even when the app is not found or has no channels.
     */
    public void onAddPackageConfig(final String pkg) {
        Logger2.d("LocalNotificationControlManager", "onAddPackageConfigCall pkgName:" + pkg);
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkg, MultiUserManager.getMyUserId());
        if (appInfo != null) {
            List<NotificationChannel> innerChannelList = com.vivo.push.PushInterfaceManager.getInstance().getNotificationChannelsForPackage(pkg, appInfo.getUid(), false);
            if (!CollectionUtils.isEmpty(innerChannelList)) {
                handleAddAppCreatedChannel(appInfo, innerChannelList);
            }
        }
        updateLocalAppStatus(pkg);
        //处理多用户空间
        if (MultiUserManager.getMyUserId() == 0) {
            // When running as user 0, the same channel handling is repeated for the package as
            // seen under user id 999.
            AppInfo customerInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkg, 999);
            if (customerInfo != null) {
                List<NotificationChannel> innerChannelList = com.vivo.push.PushInterfaceManager.getInstance().getNotificationChannelsForPackage(pkg, customerInfo.getUid(), false);
                if (!CollectionUtils.isEmpty(innerChannelList)) {
                    handleAddAppCreatedChannel(customerInfo, innerChannelList);
                }
            }
        }
    }

    /**
     * Only records the package as pending; its channels are handled later by onAddPackageConfig,
     * for example from reloadAppStatus.
     */
    public void onAddPackageEvent(final String pkg) {
        Logger2.info("LocalNotificationControlManager", "onAddPackageEventCall pkgName:" + pkg);
        addLocalAppStatus(pkg);
    }

    /**
     * Re-initializes the cache, processes every pending package, then reloads all channel configs.
     * Pending entries are copied under lock so the scan sees a consistent set while
     * readLocalAppStatus may be rebuilding the map. The per-package work, which removes entries
     * through updateLocalAppStatus, then runs outside the lock.
     */
    public void reloadAppStatus(Context context, List<AppControlInfo> appInfoList) {
        // init cache
        appControlCache.init(context);
        List<ChannelSwitch> appList = new ArrayList<>();
        synchronized (lock) {
            for (ChannelSwitch channelSwitch : localAppStatusMap.values()) {
                if (!channelSwitch.isEnabled()) {
                    //还没处理的包名
                    appList.add(channelSwitch);
                }
            }
        }
        if (!CollectionUtils.isEmpty(appList)) {
            for (ChannelSwitch channelSwitch : appList) {
                onAddPackageConfig(channelSwitch.getName());
            }
        }
        channelHandler.onAllConfigCall(appInfoList);
    }

    @Override
    public void onRefresh() {
        // Flags are reloaded first so the controllers, the pending-package reload and
        // initNotificationDb all see the new server values.
        loadControlConfig();
        // A refresh can arrive after init registers this listener but before the controllers are
        // constructed.
        if (channelHandler != null) {
            channelHandler.onServerConfigChanged();
        }
        if (notificationHandler != null) {
            notificationHandler.onServerConfigChanged();
        }
        readLocalAppStatus();
        initNotificationDb();
    }

    public void flushPendingNotifications() {
        notificationHandler.startScheduling();
    }

    // 渠道更新
    public void onNotificationChannelModified(String pkgName, int uid, NotificationChannel notificationChannel, int modificationType) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        Logger2.d("LocalNotificationControlManager",
                "onNotificationChannelModified pkg:" + pkgName
                        + ",userId:" + uid + ",modificationType:" + modificationType
                        + ", importance" + notificationChannel.getImportance()
                        + ", channelId:" + notificationChannel.getId());
        // Only modification type 1 is acted on; any other type is logged and ignored.
        if (modificationType != 1) {
            return;
        }
        if (!openLocalControl) {
            return;
        }
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, uid);
        if (appInfo == null || !appInfo.isPush()) {
            return;
        }
        if ((appInfo.isSystemFlag() || appInfo.isSystemSig()) && !innerAppLocalControl) {
            Logger2.d("LocalNotificationControlManager", "it is system app, not control:" + appInfo.getPkgName());
            return;
        }
        // A package still pending is skipped until onAddPackageConfig processes it; a package with
        // no entry is treated as processed.
        ChannelSwitch channelSwitch = localAppStatusMap.get(pkgName);
        if (channelSwitch != null && !channelSwitch.isEnabled()) {
            //还没处理的包名
            Logger2.d("LocalNotificationControlManager", "localAppStatus unSolved:" + pkgName);
            return;
        }
        AppControlInfo appInfoCache = appControlCache.getAppControlInfo(pkgName);
        LocalControlConfig.OtherAppConfig otherAppConfig = appControlCache.getOtherAppConfig();
        channelHandler.handleChannelChanged(appInfo, notificationChannel, appInfoCache, otherAppConfig);
    }

    /**
     * Applies the same app gates as channel changes, plus the isVpushChannel exclusion, then
     * dispatches. An app whose own config is allowed is left uncontrolled entirely.
     */
    public void onNotificationPosted(StatusBarNotification statusBarNotification, int uid, long id) {
        if (Build.VERSION.SDK_INT < 26 || !openLocalControl) {
            return;
        }
        String channelId = statusBarNotification.getNotification().getChannelId();
        if (isVpushChannel(id, channelId)) {
            return;
        }
        String pkgName = statusBarNotification.getPackageName();
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, uid);
        if (appInfo == null || !appInfo.isPush()) {
            return;
        }
        if ((appInfo.isSystemFlag() || appInfo.isSystemSig()) && !innerAppLocalControl) {
            Logger2.d("LocalNotificationControlManager", "it is system app, not control:" + appInfo.getPkgName());
            return;
        }
        ChannelSwitch channelSwitch = localAppStatusMap.get(pkgName);
        if (channelSwitch != null && !channelSwitch.isEnabled()) {
            //还没处理的包名
            Logger2.d("LocalNotificationControlManager", "localAppStatus unSolved:" + pkgName);
            return;
        }
        AppControlInfo appInfoCache = appControlCache.getAppControlInfo(pkgName);
        if (appInfoCache != null && appInfoCache.isAllowed()) {
            Logger2.d("LocalNotificationControlManager", "appControlInfo is close: " + appInfoCache.getPackageName());
            return;
        }

        dispatchNotification(statusBarNotification, channelId, appInfoCache);
    }

    /**
     * Forwards a filtered notification to the duration controller under the same app gates as a
     * post, but without the API-level, pending-package or channel-list checks. An app with no
     * config of its own is forwarded only when the other-app config is open with a positive
     * duration, matching the fallback in dispatchNotification.
     */
    public void onNotificationFiltered(StatusBarNotification statusBarNotification, int uid, long id, int rankingImportance) {
        if (!openLocalControl) {
            return;
        }
        String pkgName = statusBarNotification.getPackageName();
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, uid);
        if (appInfo == null || !appInfo.isPush()) {
            return;
        }
        if ((appInfo.isSystemFlag() || appInfo.isSystemSig()) && !innerAppLocalControl) {
            return;
        }
        AppControlInfo appInfoCache = appControlCache.getAppControlInfo(pkgName);
        if (appInfoCache != null && appInfoCache.isAllowed()) {
            Logger2.d("LocalNotificationControlManager", "appControlInfo is close: " + appInfoCache.getPackageName());
            return;
        }
        if (appInfoCache == null) {
            LocalControlConfig.OtherAppConfig otherAppConfig = appControlCache.getOtherAppConfig();
            if (otherAppConfig == null || otherAppConfig.isClosed() || otherAppConfig.getOpeDuration() <= 0) {
                return;
            }
        }
        notificationHandler.onNotificationRemoved(statusBarNotification, uid, id, rankingImportance);
    }

    /**
     * Drops the package from the in-memory map, the database and the config cache, in that order.
     */
    public void removePackageConfig(String pkgNames) {
        if (TextUtils.isEmpty(pkgNames)) {
            return;
        }
        localAppStatusMap.remove(pkgNames);
        LocalNotificationDbOperatorImpl.getInstance().removeLocalAppStatus(pkgNames);
        appControlCache.removeAppControlInfo(pkgNames);
    }

    /**
     * Rebuilds localAppStatusMap from the database, keeping only entries that are not enabled. The
     * query runs outside the lock, and the clear and refill run inside it, so reloadAppStatus
     * never scans a half-built map. While local control is off it does nothing and leaves the map
     * as it was.
     */
    public void readLocalAppStatus() {
        if (!openLocalControl) {
            // 本地控制开关关
            return;
        }
        List<ChannelSwitch> channelSwitchList = LocalNotificationDbOperatorImpl.getInstance().queryLocalAppStatusList();
        synchronized (lock) {
            localAppStatusMap.clear();
            if (!CollectionUtils.isEmpty(channelSwitchList)) {
                for (ChannelSwitch channelSwitch : channelSwitchList) {
                    if (!channelSwitch.isEnabled()) {
                        localAppStatusMap.put(channelSwitch.getName(), channelSwitch);
                    }
                }
            }
            Logger2.d("LocalNotificationControlManager", "readLocalAppStatusFromDB size:" + localAppStatusMap.size());
        }
    }

    /**
     * Removing the entry stops the callbacks from skipping this package; the switch is then
     * persisted with status 1.
     */
    public void updateLocalAppStatus(String pkgNames) {
        localAppStatusMap.remove(pkgNames);
        ChannelSwitch channelSwitch = new ChannelSwitch(pkgNames, 1);
        LocalNotificationDbOperatorImpl.getInstance().saveLocalAppStatus(channelSwitch);
    }


    /**
     * Class loading makes creating INSTANCE lazy and thread-safe, so init runs only when
     * getInstance is first called.
     */
    private static class SingletonHolder {
        private static final LocalNotificationControlManager INSTANCE
                = new LocalNotificationControlManager();
    }
}
