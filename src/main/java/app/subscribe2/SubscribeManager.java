/*
 * Maintains the subscription backup store in three ways: a one-time migration of client
 * subscriptions into it, a one-time stamping of app active times, and a deferred cleanup of
 * entries for apps that are gone. The constructor registers the instance as a status listener.
 * Each onDelay call runs scheduleDeleteUninstalled on a worker, which deletes such entries after a
 * random delay or at once and unsubscribes the deleted packages from the server. completeMigration
 * is synchronized and gated by a PushSettings flag, so the migration is retried on each call until
 * one run succeeds.
 */
package app.subscribe2;

import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.List;

import app.action.AppActionAdaptor;
import app.backup.BackupApi;
import app.backup.BackupManager;
import app.callback.StatusListener;
import app.model.SubscribeItem;
import app.platform.MessageUtil;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.ListenerRegistry;
import app.push.PushSettings;
import app.push.config.PushConfig2;
import app.push.settings.ClientSubscribeManager;
import app.subscribe.SubscribeImpl;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;
import ad.util.MqttAction;
import push.cooling.CoolingManager;

public class SubscribeManager implements StatusListener {
    /**
     * Source of cooling state; it decides whether deleted packages may be unsubscribed from the
     * server.
     */
    private CoolingManager appStateListener;
    private BackupManager subscribeDatabase;
    private PushSettings pushSettings;
    /**
     * Built in the constructor as a SubscribeImpl and handed out by getSubscribeListener and
     * getMigrationHandler.
     */
    private app.subscribe.SubscribeManager migrationHandler;
    /**
     * Id of the scheduled cleanup task, or -1 before one is scheduled; nothing in this class
     * resets it, so once it is set later onDelay calls only log.
     */
    private int delayTaskId = -1;

    public SubscribeManager(BackupManager database, CoolingManager stateManager, PushSettings settings, DeviceInfoProvider infoProvider, PushConfig2 config) {
        this.pushSettings = settings;
        // The field has no initializer, so it is always null here and each instance builds its own
        // SubscribeImpl.
        if(migrationHandler == null) {
            migrationHandler = new SubscribeImpl(database, stateManager, settings, infoProvider, config);
        }
        this.appStateListener = stateManager;
        this.subscribeDatabase = database;

        ListenerRegistry.getInstance().getStatusCache().register(this);
    }

    /**
     * The cast requires the SubscribeImpl instance to implement SubscribeListener; otherwise it
     * throws ClassCastException.
     */
    public SubscribeListener getSubscribeListener() {
        return (SubscribeListener) migrationHandler;
    }

    /**
     * Does nothing once the cleanup flag is set or while a task id is held.
     */
    private void scheduleDeleteUninstalled() {
        boolean cleared = this.pushSettings.isDeleteUninstallSubdataFlag();
        Logger2.debug("PushSubscribeManager", "deleteUnInstallData isCleared=" + cleared + " nowTime= " + System.currentTimeMillis());

        if (!cleared) {
            long clearTimestamp = this.pushSettings.getDeleteUninstallSubdataTime();
            Logger2.debug("PushSubscribeManager", "deleteUnInstallData clearTimestamp=" + clearTimestamp + " nowTime= " + System.currentTimeMillis());
            if (this.delayTaskId >= 0) {
                Logger2.debug("PushSubscribeManager", "deleteUnInstallData nowTiem=" + System.currentTimeMillis() + " mTaskId= " + this.delayTaskId);
            } else {
                // Because && binds tighter than ||, the task is scheduled when no time is stored
                // or the stored time lies less than two days (172,800,000 ms) in the future. A
                // stored time already passed, or one further ahead, runs the cleanup now. Example:
                // a stored time one hour ahead schedules a fresh random delay, while one stored
                // five minutes ago deletes immediately.
                if (clearTimestamp <= 0 || System.currentTimeMillis() - clearTimestamp < 0L && Math.abs(System.currentTimeMillis() - clearTimestamp) < 172800000L) {
                    // random delay of up to two days
                    long delayTime = (long)(Math.random() * 8.64E07 * 2.0);
                    this.delayTaskId = TimerManager.getHandlerTimer().schedule(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set only after the delete has run, so if the process
                            // ends before the delay expires, a later onDelay schedules the cleanup
                            // again.
                            app.subscribe2.SubscribeManager.this.deleteUninstalledSubscribes();
                            app.subscribe2.SubscribeManager.this.pushSettings.setDeleteUninstallSubdataFlag(true);
                        }
                    }, delayTime);
                    Logger2.debug("PushSubscribeManager", "deleteUnInstallData delayTime=" + delayTime + " mTaskId= " + this.delayTaskId);
                    // Only a stored 0 is replaced with the planned run time; a negative stored
                    // value is left as it is.
                    if (clearTimestamp == 0L) {
                        this.pushSettings.setDeleteUninstallSubdataTime(System.currentTimeMillis() + delayTime);
                    }
                } else {
                    this.deleteUninstalledSubscribes();
                    this.pushSettings.setDeleteUninstallSubdataFlag(true);
                }
            }
        }
    }

    /**
     * Selects non-null entries that are not hybrid apps, not installed or whitelisted, not
     * archived and have an empty key. It deletes them from the backup store and passes the
     * subscribed ones to unbindDeletedApps.
     */
    private void deleteUninstalledSubscribes() {
        List<SubscribeItem> appSubscribeItemList = this.subscribeDatabase.getAllAppSubscribeItems();
        if (CollectionUtils.isEmpty(appSubscribeItemList)) {
            Logger2.debug("PushSubscribeManager", "deleteUnInstallData appSubscribeItemList is null");
            return;
        }
        List<SubscribeItem> appSubscribeDatas = new ArrayList<>();
        List<SubscribeItem> needUnbindSubList = new ArrayList<>();
        for (SubscribeItem appSubscribeItem : appSubscribeItemList) {
            if (appSubscribeItem == null) {
                continue;
            }
            // Hybrid app entries are always kept by this cleanup.
            if (MessageUtil.isHybridAppType(appSubscribeItem.getPushAppType())) {
                Logger2.debug("PushSubscribeManager", "deleteUnInstallData appSubscribeItemList is reactapp " + appSubscribeItem);
                continue;
            }
            if (DependencyManager.getInstance().getCoreSettings().isAppInstalledOrInWhitelist(appSubscribeItem.getExtra(), appSubscribeItem.getType())) {
                Logger2.debug("PushSubscribeManager", "deleteUnInstallData appSubscribeItemList is installd " + appSubscribeItem);
                continue;
            }
            if (DependencyManager.getInstance().getCoreSettings().isArchivedApp(appSubscribeItem.getExtra(), appSubscribeItem.getType())) {
                Logger2.debug("PushSubscribeManager", "deleteUnInstallData appSubscribeItemList is archived " + appSubscribeItem);
                continue;
            }
            // Entries with a non-empty key are kept even when their app is gone.
            if (TextUtils.isEmpty(appSubscribeItem.getKey())) {
                appSubscribeDatas.add(appSubscribeItem);
                // Of the deleted entries, only those still subscribed are passed on for
                // a server unbind.
                if (appSubscribeItem.isSubscribed()) {
                    needUnbindSubList.add(appSubscribeItem);
                }
            }
        }

        for (SubscribeItem appSubscribeItem : appSubscribeDatas) {
            if (appSubscribeItem != null) {
                // Deletes by package and type; unbindDeletedApps then works from the in-memory
                // items after they have left the store.
                this.subscribeDatabase.delBackupData(appSubscribeItem.getExtra(), appSubscribeItem.getType());
            }
        }

        this.unbindDeletedApps(needUnbindSubList);
    }

    /**
     * Returns "3" when the server config enables push for the package and "4" otherwise; both
     * migrations store this value as the sub status.
     */
    private String resolveSubStatus(String packageName) {
        String subStatus;
        if (ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isEnablePush(packageName)) {
            subStatus = "3";
        } else {
            subStatus = "4";
            Logger2.info(" subInnerDataMigration appSubscribeItem = " + packageName);
        }
        return subStatus;
    }

    /**
     * When the flag is unset and the backup store has entries, every entry gets the current time
     * as its notify time and all are saved in one batch. With an empty store the flag stays unset,
     * so the next completeMigration call tries again.
     */
    private void initActiveTimeIfNeeded() {
        boolean alreadyInit = pushSettings.isHasInitLastAppActiveTime();
        Logger2.debug("PushSubscribeManager", "isAlreadyInit:" + alreadyInit);
        if (!alreadyInit) {
            this.getSubscribeDao().initBackupStore(PushCoreController.getInstance().getContext(), false);
            List<SubscribeItem> allAppSubscribeItems = BackupManager.getInstance().getAllAppSubscribeItems();
            if (!CollectionUtils.isEmpty(allAppSubscribeItems)) {
                long currentTime = System.currentTimeMillis();
                for (SubscribeItem subscribeItem : allAppSubscribeItems) {
                    subscribeItem.setNotifyTime(currentTime);
                }
                pushSettings.setHasInitLastAppActiveTime(true);
                Logger2.debug("PushSubscribeManager", "initAppActiveTime ok");
                BackupManager.getInstance().updateBackupDataStatus(allAppSubscribeItems);
            }
        }
    }

    /**
     * Deletes the push config of each listed package whose push is disabled and leaves enabled
     * packages untouched; null or empty input is only logged.
     */
    private void removeDisabledPushConfigs(List<SubscribeItem> subscribeItems) {
        if (subscribeItems != null && subscribeItems.size() > 0) {
            Logger2.info(" removeInnerAppUnbindConfigSettings list   " + subscribeItems);
            for (SubscribeItem item : subscribeItems) {
                if (item != null) {
                    String packageName = item.getExtra();
                    if (!ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isEnablePush(packageName)) {
                        ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).delPush(packageName);
                    }
                }
            }
            return;
        }
        Logger2.info(" removeInnerAppUnbindConfigSettings list isempty  ");
    }

    /**
     * Both migrations run before their results are combined, so the open-app migration runs even
     * when the inner one failed; success needs both to return 0.
     */
    private boolean migrationSucceeded(List<SubscribeItem> subscribeItems) {
        int res1 = migrateInnerSubscribes(subscribeItems);
        int res2 = migrateOpenSubscribes();
        return res1 == 0 && res2 == 0;
    }

    /**
     * Returns 0 on success and -1 on an insert failure, a failed batch update or any exception,
     * including one from a null list.
     */
    private int migrateInnerSubscribes(List<SubscribeItem> subscribeItems) {
        try {
            List<SubscribeItem> inUseList = new ArrayList<>();
            for (SubscribeItem item : subscribeItems) {
                if (item != null) {
                    String subStatus = resolveSubStatus(item.getExtra());
                    Logger2.info("subInnerDataMigration updata pkg " + item.getExtra() + " sub status = " + subStatus);
                    item.setSubStatus(subStatus);
                    int myUserId = PushInterfaceManager.getInstance().getMyUserId();
                    // Looks up the existing backup entry for this package under the current user
                    // id.
                    SubscribeItem dbItem = this.getSubscribeDao().getBackupAppSubscribeItem(item.getExtra(), myUserId);
                    item.setSubStatus(subStatus);
                    Logger2.info("subInnerDataMigration  pkgName = " + item.getExtra() + " sub status = " + subStatus);
                    // Existing entries keep their stored alias and are updated together after the
                    // loop. New entries are inserted one at a time, and an insert result of 0 or
                    // less stops the migration with -1.
                    if (dbItem != null) {
                        item.setAlias(dbItem.getAlias());
                        inUseList.add(item);
                        continue;
                    }
                    long result = this.getSubscribeDao().addOrUpdateBackupApp(item);
                    if (result <= 0) {
                        Logger2.info(" subInnerDataMigration error db error = " + item);
                        return -1;
                    }
                }
            }
            // The batch update also runs for an empty list, but its result is only checked when
            // there was something to update.
            int updateResult = this.getSubscribeDao().updateBackupDataStatus(inUseList);
            // 处理 inUseList
            if (inUseList.size() > 0) {
                if (updateResult <= 0) {
                    Logger2.info(" subInnerDataMigration list error by db = ");
                    return -1;
                }
            }
            return 0;
        } catch (Exception e) {
            Logger2.info(" subInnerDataMigration error = " + e.getMessage());
            return -1;
        }
    }

    private int migrateOpenSubscribes() {
        try {
            // Marks each open-app entry that has a reg id with the resolved sub status and push
            // app type 1, then saves the list in one batch; a null list counts as success.
            List<SubscribeItem> subscribeItems = this.getSubscribeDao().getAllOpenAppSubscribeItems();

            if (subscribeItems == null) {
                Logger2.info("subOpenDataMigration  subscribeItems isempty ");
                return 0;
            }

            for (SubscribeItem subscribeItem : subscribeItems) {
                if (subscribeItem == null) {
                    Logger2.info("subOpenDataMigration store subscribeItem is null");
                    continue;
                }
                if (TextUtils.isEmpty(subscribeItem.getRegId())) {
                    Logger2.info("subOpenDataMigration store backup is no regid  appid is " + subscribeItem.getTag());
                    continue;
                }
                String subStatus = this.resolveSubStatus(subscribeItem.getExtra());

                Logger2.info("subOpenDataMigration updata pkg " + subscribeItem.getExtra() + " sub status = " + subStatus);
                subscribeItem.setSubStatus(subStatus);
                subscribeItem.setPushAppType(1);
            }
            // The whole fetched list is passed; an update result of 0 or less counts as failure
            // only when the list is non-empty.
            int result2 = this.getSubscribeDao().updateBackupDataStatus(subscribeItems);
            if (subscribeItems.size() > 0) {
                if (result2 <= 0) {
                    Logger2.info(" subOpenDataMigration list error by db = ");
                    return -1;
                }
            }
            return 0;
        } catch (Exception e2) {
            Logger2.info(" subOpenDataMigration error = " + e2.getMessage());
        }
        // Reached only after an exception.
        return -1;
    }

    /**
     * Sends one batched unsubscribe for the deleted packages, then reports each package with code
     * 13. Nothing is sent while the market unsubscribe cooling holds, and packages with an empty
     * name or a positive cooling time are left out.
     */
    private void unbindDeletedApps(List<SubscribeItem> needUnbindSubList) {
        if (CollectionUtils.isEmpty(needUnbindSubList)) {
            Logger2.debug("PushSubscribeManager", "unBindAppByDelData needUnbindSubList == null or size =0");
            return;
        }
        boolean isCanSendToService = !this.appStateListener.isMarketUnsubCooling();
        if (!isCanSendToService) {
            Logger2.debug("PushSubscribeManager", "unBindAppByDelData isCanSendToService is false");
            return;
        }
        List<String> packageTagList = new ArrayList<>();
        List<String> packageNameList = new ArrayList<>();
        List<Integer> packageTypeList = new ArrayList<>();
        List<String> packageMsgList = new ArrayList<>();
        List<SubscribeItem> packageAppSubscribeItemList = new ArrayList<>();

        for (SubscribeItem subscribeItem : needUnbindSubList) {
            if (subscribeItem == null || TextUtils.isEmpty(subscribeItem.getExtra())) {
                continue;
            }
            String packageName = subscribeItem.getExtra();
            int coolingTime = this.appStateListener.getCoolingState(packageName, "app/", false);
            if (coolingTime > 0) {
                Logger2.debug("PushSubscribeManager", "unBindAppByDelData getUnSubAppCoolingState is " + coolingTime + " pkg= " + packageName);
                continue;
            }

            // The five lists grow together, so index i describes the same package in every array
            // passed below.
            packageTagList.add("app/0");
            packageNameList.add(packageName);
            packageTypeList.add(subscribeItem.getType());
            packageMsgList.add("0");
            packageAppSubscribeItemList.add(subscribeItem);
        }

        if (packageAppSubscribeItemList.size() > 0) {
            String[] packageTags = packageTagList.toArray(new String[packageTagList.size()]);
            String[] packageTypes = packageMsgList.toArray(new String[packageMsgList.size()]);
            String[] packageNames = packageNameList.toArray(new String[packageNameList.size()]);

            // The Integer list is unboxed element by element because toArray cannot produce an int
            // array.
            int[] packageNumberTypes = new int[packageTypeList.size()];
            for (int i = 0; i < packageTypeList.size(); i++) {
                packageNumberTypes[i] = packageTypeList.get(i);
            }
            MqttAction.getInstance(PushCoreController.getInstance().getContext()).unsubscribeForPackages("Push.PackageReplace", packageTags, packageNames, packageTypes, packageNumberTypes, packageAppSubscribeItemList.toArray());
            for (SubscribeItem appSubscribeItem : packageAppSubscribeItemList) {
                AppActionAdaptor.getInstance().reportUnsubscribe(appSubscribeItem.getExtra(), appSubscribeItem.getType(), 13);
            }
        }
    }

    @Override
    public void onNotify(int i) {

    }

    @Override
    public void onDelay(int i) {
        // Runs the cleanup on a worker instead of the calling thread.
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                scheduleDeleteUninstalled();
            }
        });

    }

    /**
     * Reads the BackupManager singleton directly rather than the subscribeDatabase field.
     */
    public BackupApi getSubscribeDao() {
        return BackupManager.getInstance();
    }

    public app.subscribe.SubscribeManager getMigrationHandler() {
        return migrationHandler;
    }
    /**
     * Synchronized so concurrent callers cannot run the migration at the same time. The flag is
     * set only when both migrations return 0, so a failed run is retried on the next call.
     * initActiveTimeIfNeeded runs whether or not a migration happened.
     */
    public synchronized void completeMigration(){
        boolean isCompleted = pushSettings.isSubdataMigration();
        Logger2.info(" init completeMigration = " + isCompleted);
        if (!isCompleted) {
            this.getSubscribeDao().initBackupStore(PushCoreController.getInstance().getContext(), false);
            List<SubscribeItem> subscribeItems = ClientSubscribeManager.getInstance(PushCoreController.getInstance().getContext()).getSubscriptions();
            if (migrationSucceeded(subscribeItems)){
                pushSettings.setSubdataMigration(true);
                if (subscribeItems.size() >= 0) {
                    removeDisabledPushConfigs(subscribeItems);
                }
            }
        }
        initActiveTimeIfNeeded();
    }


}
