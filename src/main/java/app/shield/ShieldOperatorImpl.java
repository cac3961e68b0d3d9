/*
 * Records per-app notification-switch ("shield") states in a local database and reports them to a
 * server over MQTT. Four kinds of input feed it: single-app changes, foreground switches, package
 * install and remove events, and batch or full scans. Single-app changes go through a per-app
 * timer task that is debounced by the configured delay. The app-shield worker thread refreshes
 * each record against the live switch state from the push interface, saves it, and sends it with a
 * listener that carries the record's report count. Heartbeats, long-connection callbacks and
 * failure callbacks drive re-reports of rows still in the database. After repeated unsuccessful
 * re-reports they fall back to a CRC summary. The timer-task map and the heartbeat/CRC counters
 * are shared between the caller thread, the timer and the worker thread.
 */
package app.shield;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.restructure.PushCoreController;

import app.callback.RefreshListener;
import app.callback.StatusListener;
import app.database.DefaultDbOperator;
import ad.util.MqttAction;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.PushConfig;
import app.push.PushSettings;
import app.push.config.PushConfig2;
import app.timer.Timer;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NumberParser;
import app.util2.PackageSelector;
import app.util2.ThreadPools;

import dispatch.ClientCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * 应用推送屏蔽状态的上报与同步
 */
public class ShieldOperatorImpl implements AppShieldManager, StatusListener, ClientCallback, RefreshListener {
    private static final String TAG = "ShieldOperatorImpl";
    /**
     * Holds three states: null means "not loaded yet", and the boxed value caches the config flag.
     * It is reloaded lazily by isShieldOpen and refreshed by onRefresh. Because it is volatile, a
     * refresh on one thread is seen by the worker thread.
     */
    private volatile Boolean mISOpenShieldOperator = null;
    private PushConfig2 mPushXmlConfig;
    private PushSettings mPushSharedPreferences;
    private PushConfig mPackageManager;
    /**
     * Maps each app identity to the id of its pending or recently run timer task.
     * reportShieldByAdd uses this entry to decide between sending now and sending after the
     * configured delay. resetShieldInfos treats a non-empty map as "reports still in flight".
     */
    private ConcurrentHashMap<IPushInterface.AppIdentity, Integer> mRequerstTaskIdList = new ConcurrentHashMap<>();
    /**
     * CRC of the database row list at the last heartbeat-driven re-report. The value -1 means no
     * batch is being tracked. It is compared with the current list CRC to count how often the same
     * unsynced batch has been resent.
     */
    private volatile long mUnSyncSuccessItemCrcNum = -1L;
    /**
     * Number of heartbeat-driven re-reports of the batch whose CRC is in mUnSyncSuccessItemCrcNum.
     * Once it exceeds the configured retry count, a CRC sync replaces the re-report.
     */
    private volatile int mUnSyncSuccessRetryCount = 0;
    /**
     * Heartbeats counted since the last reset. onNotify, onDelay and markSyncSuccess set it back
     * to 0. resetShieldInfos acts once it reaches the configured synchronization step.
     */
    private volatile int mHeartBeatSuccessCount;
    private Timer timer;

    /**
     * Registers this object for status, client-callback and refresh notifications, then takes its
     * collaborators. It reads the enable flag once here so that early callbacks do not have to
     * load it.
     */
    public ShieldOperatorImpl(Timer timer, PushConfig2 pushXmlConfig, PushConfig packageManager, PushSettings sharedPreferences) {
        ListenerRegistry.getInstance().getStatusCache().register(this);
        ListenerRegistry.getInstance().getClientCallbackCache().register(this);
        ListenerRegistry.getInstance().getRefreshCache().register(this);
        this.timer = timer;
        this.mPushXmlConfig = pushXmlConfig;
        this.mPackageManager = packageManager;
        this.mPushSharedPreferences = sharedPreferences;
        mHeartBeatSuccessCount = 0;
        mISOpenShieldOperator = mPushXmlConfig.isOpenAppShieldOperatorReport();
        mUnSyncSuccessItemCrcNum = -1L;
        mUnSyncSuccessRetryCount = 0;
    }

    /**
     * Reloads the flag only while it is still null. A null result from the config is treated as
     * disabled. Most public entry points return early when this is false.
     */
    private boolean isShieldOpen() {
        if (mISOpenShieldOperator == null) {
            mISOpenShieldOperator = mPushXmlConfig.isOpenAppShieldOperatorReport();
        }
        return mISOpenShieldOperator != null ? mISOpenShieldOperator : false;
    }

    /**
     * Accepts an identity only if it is valid and its user id equals the current user id from the
     * push interface. The package must also either be a push app or already have a shield row in
     * the database. Keeping the database row as a second path means apps with stored rows keep
     * being reported.
     */
    private boolean isValidAppIdentity(IPushInterface.AppIdentity appIdentity) {
        if (appIdentity == null || !appIdentity.isValid()) {
            Logger2.info(TAG, " isValidAppIdentity appIdentity isempty ", appIdentity);
            return false;
        }
        int myuserid = PushInterfaceManager.getInstance().getMyUserId();
        if (myuserid != appIdentity.getUserId()) {
            return false;
        }
        Context context = PushCoreController.getInstance().getContext();
        boolean isPush = PackageSelector.isPushApp(context, appIdentity.getPackageName());
        if (!isPush) {
            DefaultDbOperator defaultDbOperator = DefaultDbOperator.getInstance();
            AppShieldInfo queryAppShieldInforbTmp = defaultDbOperator.queryAppShieldInfoItem(appIdentity.getPackageName(), appIdentity.getUserId());
            if (queryAppShieldInforbTmp == null) {
                Logger2.info(TAG, "isValidAppIdentity not isPush ", appIdentity);
                return false;
            }
        }
        return true;
    }

    /**
     * Public entry for one app's new switch state. When the feature is enabled it starts the
     * debounced report with a report count of 1.
     */
    @Override
    public void saveShieldStatus(String pkg, int userId, int notifySwitchStatus, int shieldSource) {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onShieldReportByAdd isOpenShieldOperator() false ");
            return;
        }
        reportShieldByAdd(pkg, userId, notifySwitchStatus, shieldSource, 1);
    }

    /**
     * 当屏蔽状态发生变化的时候, 将该应用的屏蔽状态存储起来, 然后定时从数据库中读取数据上报推送开关
     *
     * @param shieldSource       变化的来源
     * @param notifySwitchStatus 应用推送开关状态
     * @param reportCount        上报次数, reportCount > 2 时不再上报
     */
    private void reportShieldByAdd(final String pkg, final int userId,
                                   final int notifySwitchStatus, final int shieldSource,
                                   final int reportCount) {
        // Debounced single-app report. If the app has no tracked task, the report runs at once
        // with delay 0. If a task id is tracked, that task is cancelled and a new one is scheduled
        // with the configured delay, so rapid changes collapse into one send. Any report count
        // above 2 stops the chain.
        Logger2.info(TAG, " onShieldReportByAdd pkg= ", pkg, " userId= ", userId, " notifySwitch= ", notifySwitchStatus, " shieldSource= ",
                shieldSource, " reportCount= ", reportCount);
        if (TextUtils.isEmpty(pkg)) {
            Logger2.warn(TAG, " onShieldChange pkg isempty ");
            return;
        }
        final IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(pkg, userId);
        if (!isValidAppIdentity(appIdentity)) {
            Logger2.info(TAG, " onShieldReportByAdd isValidAppIdentity false ", appIdentity);
            return;
        }
        AppShieldInfo queryAppShieldInfoItem = DefaultDbOperator.getInstance().queryAppShieldInfoItem(pkg, userId);
        // Java binds && tighter than ||, so this reads as (row exists, has the same status and has
        // sync status 2) OR reportCount > 2. An unchanged row that is already in sync is not
        // resent, and retries stop after the second report whatever the row holds.
        if (queryAppShieldInfoItem != null
                && queryAppShieldInfoItem.getNotifySwitchStatus() == notifySwitchStatus && queryAppShieldInfoItem.getSyncStatus() == 2
                || reportCount > 2) {
            Logger2.info(TAG, " onShieldReportByAdd appIdentity= ", appIdentity, " notifySwitchStatus= ", notifySwitchStatus, " shieldSource = ",
                    shieldSource, "  reportCount= ", reportCount);
            return;
        }
        Integer localTaskId = mRequerstTaskIdList.get(appIdentity);
        Logger2.info(TAG, " onShieldReportByAdd localTaskId= ", localTaskId, "  appIdentity= ", appIdentity, "  mRequerstTaskIdList =", mRequerstTaskIdList);
        int delayTime = 0;
        // Only a positive id counts as a real pending task. Cancelling it and removing its entry
        // before scheduling keeps at most one live task per app. Example: a change at time t sends
        // at once and keeps its id. A second change shortly after finds that id, cancels it and
        // waits getShieldReportDelayTime() before sending.
        if (localTaskId != null && localTaskId > 0) {
            int result = timer.cancel(localTaskId);
            mRequerstTaskIdList.remove(appIdentity);
            Logger2.info(TAG, " onShieldReportByAdd stopTimer result ", result, "  appIdentity= ", appIdentity, " localTaskId= ", localTaskId, "  mRequerstTaskIdList =",
                    mRequerstTaskIdList);
            delayTime = mPushXmlConfig.getShieldReportDelayTime();
        }
        // The app id is parsed from the package config. It falls back to -1 when the text does not
        // parse, so new records always get a numeric id.
        final int u = NumberParser.parseIntOr(mPackageManager.getAppId(pkg), -1);
        final int delayTime1 = delayTime;
        // The timer callback only hands work to the app-shield thread. The lookup, database write
        // and MQTT send then run serially with the other shield operations instead of on the timer
        // thread.
        int taskId = timer.schedule(new Runnable() {
            @Override
            public void run() {
                ThreadPools.runOnAppShieldThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppShieldInfo appShieldInfo = null;
                            // The row read before scheduling is reused and updated in place. A new
                            // record is built only when the app had no row at that time.
                            if (queryAppShieldInfoItem == null) {
                                appShieldInfo = new AppShieldInfo(pkg, userId, u, shieldSource, notifySwitchStatus);
                            } else {
                                appShieldInfo = queryAppShieldInfoItem;
                                appShieldInfo.setShieldSource(shieldSource);
                                appShieldInfo.setNotifySwitchStatus(notifySwitchStatus);
                            }
                            if (delayTime1 > 0) {
                                // 有延迟时重新读取当前开关状态进行校准
                                Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
                                appIdentitySet.add(appIdentity);
                                Map<IPushInterface.AppIdentity, Integer> shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(appIdentitySet);
                                if (!CollectionUtils.isEmptyMap(shieldInfos)) {
                                    int nowNotifySwitchStatus = shieldInfos.get(appIdentity);
                                    Logger2.verbose(TAG, " onShieldReportByAdd nowNotifySwitchStatus  = ", nowNotifySwitchStatus, " appShieldInfo = ", appShieldInfo);
                                    // After a delay, the live switch state wins if it no longer
                                    // matches the state captured when the task was scheduled. The
                                    // record is then tagged with source 32 so that it differs from
                                    // the caller's source.
                                    if (nowNotifySwitchStatus != appShieldInfo.getNotifySwitchStatus()) {
                                        appShieldInfo.setShieldSource(32);
                                        appShieldInfo.setNotifySwitchStatus(nowNotifySwitchStatus);
                                    }
                                }
                            }
                            // Marks the row with sync status 1 and stamps the operation time. It
                            // stores the report count and records the delay that was used in the
                            // shield flag. This is the state that is written to the database
                            // before sending.
                            appShieldInfo.setSyncStatus(1);
                            appShieldInfo.setOptTime(System.currentTimeMillis());
                            appShieldInfo.setReportCount(reportCount);
                            appShieldInfo.setShieldFlag(delayTime1);
                            List<AppShieldInfo> appShieldInfos = new ArrayList<>();
                            appShieldInfos.add(appShieldInfo);
                            // Adds the same user's other database rows to this send. One request
                            // then also carries earlier unsynced items, and all of them are saved
                            // together on the next line.
                            appShieldInfos = addToBeSyncList(appShieldInfos, userId, reportCount, delayTime1);
                            DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                            dbOperator.addOrUpdateShieldInfos(appShieldInfos);
                            sendShieldRequest(appShieldInfos, userId, 2, reportCount);
                        } catch (Throwable e) {
                            Logger2.error(TAG, "sendRequestToTimer", e);
                        }
                        // For an immediate send (delay 0), the map entry is kept for another
                        // configured delay. Any change arriving in that window is therefore
                        // delayed and merged. A delayed send removes its entry at once.
                        if (delayTime1 == 0) {
                            Integer requestTaskId = mRequerstTaskIdList.get(appIdentity);
                            timer.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Integer integer = mRequerstTaskIdList.get(appIdentity);
                                    int nowTaskid = -1;
                                    if (integer != null) {
                                        nowTaskid = (int) integer;
                                    }
                                    Logger2.info(TAG, " sendRequestToTimer 开始移除队列 ", " requestTaskId= ", requestTaskId == null ? "-1" : requestTaskId,
                                            " nowTaskid= ", nowTaskid, " mRequerstTaskIdList= ", mRequerstTaskIdList);
                                    // The entry is removed only if it still holds the id read when
                                    // the send finished. If a newer change has put a new task id
                                    // in the meantime, this cleanup leaves it alone.
                                    if (requestTaskId != null && requestTaskId == nowTaskid) {
                                        mRequerstTaskIdList.remove(appIdentity);
                                    }
                                    Logger2.info(TAG, " sendRequestToTimer 移除后的队列 ", " mRequerstTaskIdList= ", mRequerstTaskIdList);
                                }
                            }, mPushXmlConfig.getShieldReportDelayTime());
                        } else {
                            mRequerstTaskIdList.remove(appIdentity);
                        }
                        Logger2.info(TAG, " sendRequestToTimer 移除后的队列 ", " mRequerstTaskIdList= ", mRequerstTaskIdList);
                    }
                });
            }
        }, delayTime);
        // The task id is stored after scheduling, and the timer and worker callbacks above read
        // this entry.
        mRequerstTaskIdList.put(appIdentity, taskId);
        Logger2.info(TAG, " onShieldChange sendRequetToTimer taskId= ", taskId, " appIdentity= ", appIdentity, " delayTime= ", delayTime, " mRequerstTaskIdList= ", mRequerstTaskIdList);
    }

    /**
     * Any notification of this kind restarts the heartbeat count, which postpones the next summary
     * check in resetShieldInfos.
     */
    @Override
    public void onNotify(int payloadType) {
        mHeartBeatSuccessCount = 0;
    }

    /**
     * 重新上报数据库中尚未同步成功的屏蔽信息
     */
    private void reportLocalUnSyncSuccessItems() {
        // Reads every row that queryAppShieldInfoList returns, on the app-shield thread. Each row
        // is refreshed to the live switch state and reset to report count 1 and sync status 1.
        // Rows are then sent in two groups: the current user's, and those of user 999.
        ThreadPools.runOnAppShieldThread(new Runnable() {
            @Override
            public void run() {
                DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                List<AppShieldInfo> list = dbOperator.queryAppShieldInfoList();
                if (CollectionUtils.isEmpty(list)) {
                    Logger2.warn(TAG, " reportLocalUnSyncSuccessItem list isempty ");
                    return;
                }
                boolean needupadte = false;
                int myUserId = DependencyManager.getInstance().getPushCallback().getMyUserId();
                List<AppShieldInfo> reportListMain = new ArrayList<>();
                List<AppShieldInfo> reportListClone = new ArrayList<>();
                for (AppShieldInfo appShieldInfo : list) {
                    if (appShieldInfo == null) {
                        continue;
                    }
                    int userId = appShieldInfo.getUserId();
                    IPushInterface.AppIdentity appIdentity = appShieldInfo.toAppShieldKey();
                    // The live lookup is skipped for identities that are not valid, but those rows
                    // are still reset and grouped below.
                    if (appIdentity.isValid()) {
                        Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
                        appIdentitySet.add(appIdentity);
                        Map<IPushInterface.AppIdentity, Integer> shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(appIdentitySet);
                        if (!CollectionUtils.isEmptyMap(shieldInfos)) {
                            int shieldStatus = shieldInfos.get(appIdentity);
                            Logger2.verbose(TAG, " reportLocalUnSyncSuccessItem shieldStatus= ", shieldStatus, " localstatus = ", appShieldInfo.getNotifySwitchStatus());
                            if (shieldStatus != appShieldInfo.getNotifySwitchStatus()) {
                                appShieldInfo.setNotifySwitchStatus(shieldStatus);
                                needupadte = true;
                            }
                        }
                    }
                    // These resets are in memory only. The database is rewritten just when at
                    // least one live status differed (needupadte), and in that case the whole
                    // list, including the reset fields, is saved.
                    appShieldInfo.setReportCount(1);
                    appShieldInfo.setSyncStatus(1);
                    // Rows whose user is neither the current user nor 999 are refreshed but not
                    // sent.
                    if (userId == myUserId) {
                        reportListMain.add(appShieldInfo);
                    } else if (userId == 999) {
                        reportListClone.add(appShieldInfo);
                    }
                }
                if (needupadte) {
                    dbOperator.addOrUpdateShieldInfos(list);
                }
                if (!CollectionUtils.isEmpty(reportListMain)) {
                    sendShieldRequest(reportListMain, myUserId, 2, 1);
                }
                // The user 999 group is sent only when the current user is 0. It is sent as its
                // own request under user id 999.
                if (!CollectionUtils.isEmpty(reportListClone) && myUserId == 0) {
                    sendShieldRequest(reportListClone, 999, 2,
                            1);
                }
            }
        });
    }

    /**
     * Sends one MQTT request for a list of records. In this file, operation type 2 is used for
     * incremental or single-item reports and 1 for full scans. The listener gets the same list,
     * operation type and report count, so a failure callback can rebuild the retry from them. An
     * empty list sends nothing.
     */
    private void sendShieldRequest(List<AppShieldInfo> appShieldInfos, int userId, int onProgressOperation, int reportCount) {
        if (CollectionUtils.isEmpty(appShieldInfos)) {
            Logger2.debug(TAG, "requestList appShieldInfo isempty ");
            return;
        }
        Logger2.info(TAG, "requestList appShieldInfo reportType = ", onProgressOperation, " reportCount= ", reportCount, " list= ", appShieldInfos, " userId= ",
                userId);
        AppShieldBuildStrategy sendRequestBuildStrategy = new AppShieldBuildStrategy(appShieldInfos, userId, onProgressOperation);
        MqttAction mqttAction = MqttAction.getInstance(PushCoreController.getInstance().getContext());
        mqttAction.sendRaw(sendRequestBuildStrategy, new AppShieldSyncBusinessListener(appShieldInfos, onProgressOperation, reportCount));
    }

    /**
     * 将数据库中同一用户尚未同步成功的屏蔽信息加入待上报列表
     */
    private List<AppShieldInfo> addToBeSyncList(List<AppShieldInfo> appShieldInfoList, int userId, int reportCount, int shieldFlag) {
        // Appends the database rows that belong to the same user and are not already in the list.
        // Membership is decided by AppShieldInfo.equals. Each added row is refreshed to its live
        // state and given the caller's report count and shield flag. The list passed in is changed
        // in place and returned, and an empty input list is returned unchanged.
        if (CollectionUtils.isEmpty(appShieldInfoList)) {
            Logger2.debug(TAG, " addToBeSyncToList addToBeSyncToList isempty ");
            return appShieldInfoList;
        }
        List<AppShieldInfo> dbUnReportList = DefaultDbOperator.getInstance().queryAppShieldInfoList();
        if (CollectionUtils.isEmpty(dbUnReportList)) {
            Logger2.warn(TAG, " addToBeSyncToList dbUnReportList isempty ");
            return appShieldInfoList;
        }
        for (AppShieldInfo appShieldInfo : dbUnReportList) {
            if (appShieldInfo == null || appShieldInfo.toAppShieldKey() == null || !appShieldInfo.toAppShieldKey().isValid()) {
                continue;
            }
            int userId2 = appShieldInfo.getUserId();
            IPushInterface.AppIdentity appIdentity = appShieldInfo.toAppShieldKey();
            // This skip keeps the record that triggered the report from being added a second time
            // from its stored copy.
            if (appShieldInfoList.contains(appShieldInfo)) {
                continue;
            }
            Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
            appIdentitySet.add(appIdentity);
            Map<IPushInterface.AppIdentity, Integer> shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(appIdentitySet);
            if (!CollectionUtils.isEmptyMap(shieldInfos)) {
                int shieldStatus = shieldInfos.get(appIdentity);
                Logger2.verbose(TAG, " reportLocalUnSyncSuccessItem shieldStatus= ", shieldStatus, " localstatus = ", appShieldInfo.getNotifySwitchStatus());
                if (shieldStatus != appShieldInfo.getNotifySwitchStatus()) {
                    appShieldInfo.setNotifySwitchStatus(shieldStatus);
                }
            }
            // The count and flag are also set on rows of other users, but only rows whose user
            // matches are added to the list. Those other rows are not saved by the caller either.
            appShieldInfo.setReportCount(reportCount);
            appShieldInfo.setShieldFlag(shieldFlag);
            if (userId2 == userId) {
                appShieldInfoList.add(appShieldInfo);
            }
        }
        return appShieldInfoList;
    }

    /**
     * Housekeeping that runs at most once per 24 hours, tracked by a timestamp in shared
     * preferences. It deletes rows of apps uninstalled longer ago than the configured number of
     * days, and rows whose user id does not match the current user.
     */
    private void deleteInvalidData() {
        long initTime = mPushSharedPreferences.getAppShieldClearUninstallTime();
        // Math.abs makes a stored time in the future, for example after the clock is moved back,
        // count as elapsed. Here 86,400,000 ms is 24 hours.
        long delTime = Math.abs(System.currentTimeMillis() - initTime);
        if (delTime < 86400000L) {
            Logger2.info(TAG, " deleteInvalidDataItem initTime= ", initTime);
            return;
        }
        int delCount = DefaultDbOperator.getInstance().clearUninstalledShields(mPushXmlConfig.getClearUnInstallAppShieldDay());
        Logger2.info(TAG, " deleteInvalidDataItem delCount= ", delCount);
        delCount = DefaultDbOperator.getInstance().clearUserIdMismatchShields(PushInterfaceManager.getInstance().getMyUserId());
        Logger2.info(TAG, " deleteInvalidDataItem clearUserCount= ", delCount);
        // The timestamp is written only after both deletions have run, so an exception in either
        // one leaves the cleanup due on the next call.
        mPushSharedPreferences.setAppShieldClearUninstallTime(System.currentTimeMillis());
    }

    /**
     * CRC32 of the UTF-8 bytes. Real values lie in 0..2^32-1, so the return of -2 for null or
     * empty input cannot collide with a checksum, nor with the -1 that listCrc uses for an empty
     * list.
     */
    private long crc32Of(String input) {
        if (input == null || input.isEmpty()) {
            return -2;
        }
        CRC32 crc = new CRC32();
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        crc.update(bytes, 0, bytes.length);
        return crc.getValue();
    }

    /**
     * Fingerprints the row list so that resetShieldInfos can tell whether the same unsynced batch
     * is still pending. The caller's list is sorted in place first, so database order does not
     * change the CRC.
     */
    private long listCrc(List<AppShieldInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            return -1;
        }
        // 排序
        Collections.sort(list, new ShieldInfoComparator());
        // 拼接字符串
        StringBuilder builder = new StringBuilder();
        // Each row contributes package|appId|userId|source|syncStatus|status|. For example,
        // package "a" with app id 7, user 0, source 24, sync status 1 and status 2 gives
        // "a|7|0|24|1|2|". A change in any of these fields changes the CRC.
        for (AppShieldInfo appShieldInfo : list) {
            builder.append(appShieldInfo.getPackageName());
            builder.append("|");
            builder.append(appShieldInfo.getAppId());
            builder.append("|");
            builder.append(appShieldInfo.getUserId());
            builder.append("|");
            builder.append(appShieldInfo.getShieldSource());
            builder.append("|");
            builder.append(appShieldInfo.getSyncStatus());
            builder.append("|");
            builder.append(appShieldInfo.getNotifySwitchStatus());
            builder.append("|");
        }
        return crc32Of(builder.toString());
    }

    /**
     * Orders rows by package name (null first), then user id, then app id. Rows equal on all three
     * keep their relative order, because Collections.sort is stable.
     */
    private static class ShieldInfoComparator implements Comparator<AppShieldInfo> {

        private int compareNullableStrings(String s1, String s2) {
            if (s1 == null && s2 == null) return 0;
            if (s1 == null) return -1;
            if (s2 == null) return 1;
            return s1.compareTo(s2);
        }

        @Override
        public int compare(AppShieldInfo o1, AppShieldInfo o2) {
            // 先比较包名
            int result = compareNullableStrings(o1.getPackageName(), o2.getPackageName());
            if (result != 0) {
                return result;
            }
            // 再比较用户ID
            result = Integer.compare(o1.getUserId(), o2.getUserId());
            if (result != 0) {
                return result;
            }
            // 最后比较应用ID
            return Integer.compare(o1.getAppId(), o2.getAppId());
        }
    }

    /**
     * Returns 0 when the feature is disabled. Otherwise it takes the live states of the user's
     * push apps and reduces them to the package-list CRC.
     */
    @Override
    public long getCrcNumber(int userId) {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " getShieldCrc isOpenShieldOperator() false ");
            return 0;
        }
        Map<IPushInterface.AppIdentity, Integer> allPushAppShieldStatus = getAllPushAppShieldStatus(userId);
        return getShieldCrcForUser(userId, allPushAppShieldStatus);
    }

    /**
     * Builds the summary CRC from package names whose status is 1 for the given user. They are
     * sorted, joined with ":" and hashed. It returns 0 when disabled or when the map is empty, and
     * -2 when no package qualifies, because the joined string is then empty.
     */
    public long getShieldCrcForUser(int userId, Map<IPushInterface.AppIdentity, Integer> shieldPackages) {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " getShieldCrc list isOpenShieldOperator() false ");
            return 0;
        }
        if (CollectionUtils.isEmptyMap(shieldPackages)) {
            Logger2.debug(TAG, "getShieldCrc shieldPackages isempty ");
            return 0;
        }
        List<String> pkgList = new ArrayList<>();
        Logger2.info(TAG, "getShieldCrc shieldPackages = ", shieldPackages);
        for (Map.Entry<IPushInterface.AppIdentity, Integer> entry : shieldPackages.entrySet()) {
            IPushInterface.AppIdentity appIdentity = entry.getKey();
            if (!isValidAppIdentity(appIdentity)) {
                Logger2.info(TAG, " getShieldCrc isValidAppIdentity false ", appIdentity);
                continue;
            }
            int notifySwitchStatus = entry.getValue();
            // Only entries of the requested user with status 1 count. Other statuses and other
            // users' entries are left out of the summary.
            if (appIdentity.getUserId() == userId && notifySwitchStatus == 1) {
                pkgList.add(appIdentity.getPackageName());
            }
        }
        Logger2.info(TAG, "getShieldCrc userId= ", userId, "  pkgList = " + pkgList);
        // 字典序排序
        Collections.sort(pkgList);
        Logger2.info(TAG, "getShieldCrc userId= ", userId, " sort pkgList = " + pkgList);
        // 拼接字符串加冒号:
        String pkgstr = joinPackageNames(pkgList);
        long crcNumber = crc32Of(pkgstr);
        Logger2.info(TAG, "getShieldCrc userId= ", userId, " crcNumberPkg = ", crcNumber, " pkgsStr= " + pkgstr);
        return crcNumber;
    }

    /**
     * Joins with ":" and no trailing separator, and returns "" for an empty list. The
     * StringBuilder capacity is only an initial size hint.
     */
    private String joinPackageNames(List<String> pkgList) {
        if (CollectionUtils.isEmpty(pkgList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(5 * pkgList.size());
        for (int i = 0; i < pkgList.size(); i++) {
            sb.append(pkgList.get(i));
            if (i < pkgList.size() - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Compares a map of live states with the database on the app-shield thread. Every valid app
     * whose row is missing or differs is saved with source 24, sync status 1 and report count 1.
     * The current user's changes are then sent as one request. Other users' changes are sent under
     * user 999, but only when the current user is 0.
     */
    @Override
    public void updateShieldStatus(Map<IPushInterface.AppIdentity, Integer> shieldInfos) {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " checkAllLocalAppShield isOpenShieldOperator() false ");
            return;
        }
        if (CollectionUtils.isEmptyMap(shieldInfos)) {
            Logger2.warn(TAG, " checkAllLocalAppShield shieldList isempty ");
            return;
        }
        ThreadPools.runOnAppShieldThread(new Runnable() {
            @Override
            public void run() {
                boolean isneedupate = false;
                // 获取当前活动用户的用户ID
                int myUserId = DependencyManager.getInstance().getPushCallback().getMyUserId();

                // 用于存储需要上报的克隆应用的屏蔽状态信息
                List<AppShieldInfo> otherAppShieldInfos = new ArrayList<>();
                // 用于存储屏蔽状态发生变化、需要写入数据库的应用信息
                List<AppShieldInfo> dbInfos = new ArrayList<AppShieldInfo>();
                // 用于存储当前活动用户自己的应用的屏蔽状态信息
                List<AppShieldInfo> myUserAppShieldInfos = new ArrayList<>();
                // 遍历传入的应用屏蔽状态数据
                for (Map.Entry<IPushInterface.AppIdentity, Integer> entry : shieldInfos.entrySet()) {
                    IPushInterface.AppIdentity appIdentity = entry.getKey();
                    if (!isValidAppIdentity(appIdentity)) {
                        Logger2.verbose(TAG, " checkAllLocalAppShield isValidAppIdentity false ", appIdentity);
                        continue;
                    }
                    int notifySwitchStatus = entry.getValue();
                    DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                    AppShieldInfo value = dbOperator.queryAppShieldInfoItem(appIdentity.getPackageName(), appIdentity.getUserId());
                    // An existing row with the same status is skipped even if it is not synced
                    // yet. Those rows are left to the unsynced re-report paths.
                    if (value != null && value.getNotifySwitchStatus() == notifySwitchStatus) {
                        continue;
                    }
                    Logger2.verbose(TAG, " checkAllLocalAppShield notifySwitchStatus= ", notifySwitchStatus, " localstatus = ", value);
                    if (value == null) {
                        int u = NumberParser.parseIntOr(mPackageManager.getAppId(appIdentity.getPackageName()), -1); // 包名对应的应用id
                        value = new AppShieldInfo(appIdentity.getPackageName(), appIdentity.getUserId(), u, 24, notifySwitchStatus);
                    } else {
                        value.setNotifySwitchStatus(notifySwitchStatus);
                        value.setShieldSource(24);
                    }
                    value.setSyncStatus(1);
                    value.setReportCount(1);
                    int userId = value.getUserId();
                    if (myUserId == userId) {
                        // 如果当前应用的用户ID与活动用户ID相同，将其信息添加到主用户应用信息列表中
                        myUserAppShieldInfos.add(value);
                    } else {
                        // 其他情况，将其信息添加到其他应用信息列表中
                        otherAppShieldInfos.add(value);
                    }
                    // 不管是那种情况，都要放入数据库
                    dbInfos.add(value);
                    isneedupate = true;
                }
                // The flag is true exactly when dbInfos has at least one entry, so the write is
                // skipped when nothing changed.
                if (isneedupate) {
                    DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                    dbOperator.addOrUpdateShieldInfos(dbInfos);
                }
                if (!CollectionUtils.isEmpty(myUserAppShieldInfos)) {
                    sendShieldRequest(myUserAppShieldInfos, myUserId, 2, 1);
                }
                if (!CollectionUtils.isEmpty(otherAppShieldInfos) && myUserId == 0) {
                    sendShieldRequest(otherAppShieldInfos, 999, 2,
                            1);
                }
            }
        });
    }

    /**
     * Connection acknowledgement hook. Only bit value 2 of sysUserState triggers anything: a full
     * report with report count 1 and source 22. The hasOtherUser argument becomes the
     * report-status flag. The method is synchronized, so concurrent acknowledgements run one after
     * the other.
     */
    @Override
    public synchronized void setSyncEnabled(int sysUserState, boolean hasOtherUser) {
        Logger2.info(TAG, " onConnectAck sysUserState= ", sysUserState);
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onConnectAck isOpenShieldOperator() false ");
            return;
        }
        int isRedirect = sysUserState & 2;
        if (isRedirect == 0) {
            return;
        }
        reportSyncFailure(hasOtherUser, 1, 22);
    }

    /**
     * 收到应用状态改变的消息,根据应用状态更新数据库，然后上报状态到服务端
     */
    @Override
    public void markShieldUpdate(String msgCmd, IPushInterface.AppIdentity appIdentity) {
        Logger2.info(TAG, " onAppStatusChange action= ", msgCmd, " appIdentity= ", appIdentity);
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onAppStatusChange isOpenShieldOperator() false ");
            return;
        }
        if (!isValidAppIdentity(appIdentity)) {
            Logger2.verbose(TAG, " onAppStatusChange isValidAppIdentity false ", appIdentity);
            return;
        }
        Map<IPushInterface.AppIdentity, Integer> shieldInfos;
        // For a newly added package that the network checker reports as switch-default-open,
        // nothing is reported.
        if (Intent.ACTION_PACKAGE_ADDED.equals(msgCmd) ||
                "package_added".equals(msgCmd)) {
            boolean isAllowNotifySwitchApp = DependencyManager.getInstance().getNetworkChecker().isSwitchDefaultOpenApp(appIdentity.getPackageName(), appIdentity.getUserId());
            Logger2.info(TAG, " onAppStatusChange isAllowNotifySwitchApp = ", isAllowNotifySwitchApp);
            if (isAllowNotifySwitchApp) {
                return;
            }
        }

        Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
        appIdentitySet.add(appIdentity);
        shieldInfos = new HashMap<>();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(msgCmd) ||
                "package_removed".equals(msgCmd)) {
            // A removed package is recorded with status 3 directly, because its live state can no
            // longer be queried.
            shieldInfos.put(appIdentity, 3);
        } else {
            shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(appIdentitySet);
        }
        DefaultDbOperator defaultDbOperator = DefaultDbOperator.getInstance();
        AppShieldInfo value = defaultDbOperator.queryAppShieldInfoItem(appIdentity.getPackageName(), appIdentity.getUserId());
        if (!CollectionUtils.isEmptyMap(shieldInfos)) {
            int shieldStatus = shieldInfos.get(appIdentity);
            Logger2.verbose(TAG, " onAppStatusChange shieldStatus= ", shieldStatus, " localstatus = ", value);
            // Reports through the debounced path with source 25, but only when there is no row yet
            // or the stored status differs from the new one.
            if (value == null || shieldStatus != value.getNotifySwitchStatus()) {
                saveShieldStatus(appIdentity.getPackageName(), appIdentity.getUserId(), shieldStatus, 25);
            }
        }
    }

    /**
     * Runs on this long-connection callback when enabled. The value argument is not read. It
     * re-reports unsynced rows, restarts the heartbeat count, runs the daily full check and the
     * daily cleanup, and clears the CRC retry tracking so that the next heartbeat cycle starts
     * fresh.
     */
    @Override
    public void onDelay(int value) {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onLongConnectSuccess isOpenShieldOperator() false ");
            return;
        }
        reportLocalUnSyncSuccessItems();
        mHeartBeatSuccessCount = 0;
        // 每24小时检查一次所有推送应用的屏蔽状态是否与本地一致
        long checkTime = mPushSharedPreferences.getAppShieldCheckTime();
        Logger2.info(TAG, " checkAllLocalAppShield checkTime= ", checkTime);
        // Math.abs treats a check time in the future as elapsed too. The new check time is stored
        // only after the full check has been handed off.
        long delTime = Math.abs(System.currentTimeMillis() - checkTime);
        if (delTime >= 86400000L) {
            Logger2.info(TAG, " checkAllLocalAppShield checkTime= ", checkTime);
            Map<IPushInterface.AppIdentity, Integer> shieldInfos = getAllPushAppShieldStatus(PushInterfaceManager.getInstance().getMyUserId());
            updateShieldStatus(shieldInfos);
            mPushSharedPreferences.setAppShieldCheckTime(System.currentTimeMillis());
        }
        deleteInvalidData();
        mUnSyncSuccessItemCrcNum = -1L;
        mUnSyncSuccessRetryCount = 0;
    }

    /**
     * Counts heartbeats and acts once the count reaches the configured step. It then either
     * re-reports the database rows or, if that has not worked, sends a CRC summary. With a step of
     * 3, the first two heartbeats only increment the count.
     */
    @Override
    public void resetShieldInfos() {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onHeartBeatSuccess isOpenShieldOperator() false ");
            return;
        }
        mHeartBeatSuccessCount++;
        Logger2.info(TAG, "onHeartBeatSuccess mHeartBeatSuccessCount=  ", mHeartBeatSuccessCount);
        int mod = mPushXmlConfig.getShieldSummarySynchronizationStep();
        if (mHeartBeatSuccessCount < mod) {
            return;
        }
        DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
        List<AppShieldInfo> list = dbOperator.queryAppShieldInfoList();
        // listCrc sorts this list in place and returns -1 for an empty list. That -1 is why the
        // retry comparison below requires listCrc != -1.
        long listCrc = listCrc(list);
        Logger2.info(TAG, "onHeartBeatSuccess listCrc= ", listCrc, " mUnSyncSuccessRetryCount= ", mUnSyncSuccessRetryCount, " mUnSyncSuccessItemCrcNum=",
                mUnSyncSuccessItemCrcNum, " list=  ", list, " mRequerstTaskIdList= ", mRequerstTaskIdList);
        // 本地无待同步数据，或同一批数据重试次数已超限时，改为同步CRC
        if ((CollectionUtils.isEmpty(list) && CollectionUtils.isEmptyMap(mRequerstTaskIdList)) ||
                (listCrc != -1) && (listCrc == mUnSyncSuccessItemCrcNum && mUnSyncSuccessRetryCount > mPushXmlConfig.getUnSyncSuccessAppShieldRetryCount())) {
            // A CRC sync is chosen in two cases. One is when there are no database rows and no
            // tracked timer tasks. The other is when the same batch CRC has already been
            // re-reported more than the allowed count. This branch does not reset the heartbeat
            // count, so later heartbeats keep landing here until something else resets it.
            syncCrcNumber();
            return;
        }
        // A new or first batch restarts the retry count. Example with a limit of 2: the first
        // cycle sets the count to 1, and the next two cycles raise it to 2 and then 3. The cycle
        // after that finds 3 > 2 with the same CRC and switches to a CRC sync, so the batch is
        // re-reported three times.
        if (mUnSyncSuccessItemCrcNum == -1 || mUnSyncSuccessItemCrcNum != listCrc) {
            // 说明是第一次进入或者又一批新的上报数据
            mUnSyncSuccessRetryCount = 0;
        }
        mUnSyncSuccessItemCrcNum = listCrc;
        mUnSyncSuccessRetryCount++;
        reportLocalUnSyncSuccessItems();
        // Resetting the heartbeat count here makes the next re-report wait another full step.
        markSyncSuccess();
    }

    /**
     * Sends a CRC summary request for the current user. A second request for user 999 is sent only
     * if the database holds user 999 rows and the current user is 0.
     */
    private void syncCrcNumber() {
        DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
        Logger2.debug(TAG, "syncCrcNumberToService  ");
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        AppShieldUserStrategy sendRequestBuildStrategy = new AppShieldUserStrategy(myUserId);
        MqttAction mqttAction = MqttAction.getInstance(PushCoreController.getInstance().getContext());
        mqttAction.sendRaw(sendRequestBuildStrategy, new AppShieldSyncCrcNumberBusinessListener());
        // 999 为分身用户
        List<AppShieldInfo> appShieldInfos = dbOperator.queryShieldAppByUserId(999);
        // With no user 999 rows the method returns after the current user's request has already
        // been sent.
        if (CollectionUtils.isEmpty(appShieldInfos)) {
            Logger2.debug(TAG, "syncCrcNumberToService appShieldInfoCloneList isempty ");
            return;
        }
        if (myUserId == 0) {
            AppShieldUserStrategy sendRequestBuildStrategyClone = new AppShieldUserStrategy(999);
            MqttAction.getInstance(PushCoreController.getInstance().getContext())
                    .sendRaw(sendRequestBuildStrategyClone, new AppShieldSyncCrcNumberBusinessListener());
        }
    }

    /**
     * 上报当前用户全部推送应用的屏蔽状态
     */
    @Override
    public void reportSyncFailure(boolean reportStatus, int type, int reason) {
        // Full report of all push apps for the current user, with the given reason as source. When
        // reportStatus is false, a type above the configured mismatch retry count stops it. In
        // that case the stored count is type + 1, so each failed round moves closer to the limit.
        Logger2.info(TAG, " onShieldReportByAll isUseCase= ", reportStatus);
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onShieldReportByAll isOpenShieldOperator() false ");
            return;
        }
        if (!reportStatus && type > mPushXmlConfig.getShieldCrcNumberNotMatchRetryCount()) {
            Logger2.info(TAG, " onShieldReportByAll reportCount= ", type);
            return;
        }
        ThreadPools.runOnAppShieldThread(new Runnable() {
            @Override
            public void run() {
                List<AppShieldInfo> reportList = new ArrayList<>();
                int userId = DependencyManager.getInstance().getPushCallback().getMyUserId();
                List<AppShieldInfo> reportListClone = new ArrayList<>();
                List<AppShieldInfo> reportListMain = new ArrayList<>();
                Map<IPushInterface.AppIdentity, Integer> shieldPackages = getAllPushAppShieldStatus(userId);
                if (CollectionUtils.isEmptyMap(shieldPackages)) {
                    Logger2.debug(TAG, "onShieldReportByAll shieldPackages isempty ");
                    return;
                }
                for (Map.Entry<IPushInterface.AppIdentity, Integer> entry : shieldPackages.entrySet()) {
                    IPushInterface.AppIdentity appIdentity = entry.getKey();
                    if (!isValidAppIdentity(appIdentity)) {
                        Logger2.verbose(TAG, " onConnectAck isValidAppIdentity false ", appIdentity);
                        continue;
                    }
                    int userId2 = appIdentity.getUserId();
                    int notifySwitchStatus = entry.getValue();
                    // Unless the config asks for all apps, only entries with status 1 are
                    // reported.
                    if (!mPushXmlConfig.isReportAllPushAppShield() && notifySwitchStatus != 1) {
                        continue;
                    }
                    int u = NumberParser.parseIntOr(mPackageManager.getAppId(appIdentity.getPackageName()), -1); // 包名对应的应用id
                    AppShieldInfo appShieldInfo = new AppShieldInfo(appIdentity.getPackageName(), appIdentity.getUserId(), u, reason, notifySwitchStatus);
                    appShieldInfo.setSyncStatus(1);
                    // Example: reportStatus false and type 1 give a report count of 2.
                    // reportStatus true and type 1 keep 1.
                    appShieldInfo.setReportCount(reportStatus ? type : type + 1);
                    reportList.add(appShieldInfo);
                    if (userId2 == userId) {
                        reportListMain.add(appShieldInfo);
                    } else if (userId2 == 999) {
                        reportListClone.add(appShieldInfo);
                    }
                }
                DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                // Every built record is saved, including those of users that fall in neither send
                // group below.
                dbOperator.addOrUpdateShieldInfos(reportList);
                if (!CollectionUtils.isEmpty(reportListMain)) {
                    sendShieldRequest(reportListMain, userId, 1, reportStatus ? type : type + 1);
                }
                if (!CollectionUtils.isEmpty(reportListClone) && userId == 0) {
                    sendShieldRequest(reportListClone, 999, 1, reportStatus ? type : type + 1);
                }
            }
        });
    }


    /**
     * Gets all push-app identities and their live states. For user 0 all identities are kept. Any
     * other user id keeps only valid identities of that user. An empty map replaces a missing
     * result, so callers can iterate without a null check.
     */
    public Map<IPushInterface.AppIdentity, Integer> getAllPushAppShieldStatus(int userId) {
        // 1.获取所有推送应用
        Set<IPushInterface.AppIdentity> allPushAppIdentity = PushInterfaceManager.getInstance().getAllPushAppIdentity();
        if (CollectionUtils.isEmpty(allPushAppIdentity)) {
            Logger2.warn(TAG, " getAllPushAppShieldStatus allPushAppIdentity isepmty ");
            return new HashMap<IPushInterface.AppIdentity, Integer>();
        }
        // 2.userId为0时保留全部，否则只保留userId相同的
        Set<IPushInterface.AppIdentity> myUserIdPushAppIdentity = new HashSet<>();
        if (userId == 0) {
            myUserIdPushAppIdentity.addAll(allPushAppIdentity);
        } else {
            for (IPushInterface.AppIdentity appIdentity : allPushAppIdentity) {
                if (appIdentity == null || !appIdentity.isValid()) {
                    continue;
                }
                if (userId == appIdentity.getUserId()) {
                    myUserIdPushAppIdentity.add(appIdentity);
                }
            }
        }
        Logger2.verbose(TAG, " getAllPushAppShieldStatus myUserIdPushAppIdentity = ", myUserIdPushAppIdentity);
        // 3.获取推送应用的状态
        Map<IPushInterface.AppIdentity, Integer> shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(myUserIdPushAppIdentity);
        // 4.没有状态数据时返回空集合
        if (CollectionUtils.isEmptyMap(shieldInfos)) {
            shieldInfos = new HashMap<IPushInterface.AppIdentity, Integer>();
        }
        Logger2.verbose(TAG, " getAllPushAppShieldStatus shieldInfos = ", shieldInfos);
        return shieldInfos;
    }

    // 重置心跳成功计数
    @Override
    public void markSyncSuccess() {
        Logger2.debug(TAG, "onCrcNumberReportSuccess   ");
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onCrcNumberReportSuccess isOpenShieldOperator() false ");
            return;
        }
        // resetShieldInfos calls this after each re-report, and it may also come from outside
        // after a successful CRC report. Either way the next summary cycle waits a full step.
        mHeartBeatSuccessCount = 0;
    }

    /**
     * On a foreground switch, the live state is read on the app-shield thread. The app is
     * re-reported with source 23 if it has no row, its status changed, or its stored status
     * matches but the row still has sync status 1. That lets a foreground switch retry an unsynced
     * row.
     */
    @Override
    public void onForegroundActivitiesChange(IPushInterface.AppIdentity appIdentity) {
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onForegroundActivitiesChange isOpenShieldOperator() false ");
            return;
        }
        if (!isValidAppIdentity(appIdentity)) {
            Logger2.verbose(TAG, " onForegroundActivitiesChange isValidAppIdentity false ", appIdentity);
            return;
        }
        // 在线程中获取推送开关状态
        ThreadPools.runOnAppShieldThread(new Runnable() {
            @Override
            public void run() {
                Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
                appIdentitySet.add(appIdentity);
                Map<IPushInterface.AppIdentity, Integer> shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(appIdentitySet);
                if (!CollectionUtils.isEmptyMap(shieldInfos)) {
                    int shieldStatus = shieldInfos.get(appIdentity);
                    DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                    AppShieldInfo value = dbOperator.queryAppShieldInfoItem(appIdentity.getPackageName(), appIdentity.getUserId());
                    Logger2.verbose(TAG, " onForegroundActivitiesChange shieldStatus= ", shieldStatus, " localstatus = ", value);
                    if (value == null || shieldStatus != value.getNotifySwitchStatus() || (shieldStatus == value.getNotifySwitchStatus() && value.getSyncStatus() == 1)) {
                        saveShieldStatus(appIdentity.getPackageName(), appIdentity.getUserId(), shieldStatus, 23);
                    }
                }
            }
        });
    }

    /**
     * Server configuration change hook. It reloads the enable flag so that isShieldOpen follows
     * the new setting right away.
     */
    @Override
    public void onRefresh() {
        mISOpenShieldOperator = mPushXmlConfig.isOpenAppShieldOperatorReport();
        Logger2.info(TAG, "onServerConfigChanged mISOpenShieldOperator = ", mISOpenShieldOperator);
    }

    /**
     * Full report limited to one user id, with the caller's source and report count. It follows
     * the same retry-limit and count rules as reportSyncFailure, but it has no user 999 group.
     * Entries of other users are dropped before anything is built.
     */
    public void reportShieldAllByUser(boolean isUseCase, int reportCount, int shieldReportOperationType, int userId) {
        Logger2.info(TAG, " onShieldReportByAll isUseCase= ", isUseCase, " shieldReportOperationType= ", shieldReportOperationType, " userId= ", userId);
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onShieldReportByAll isOpenShieldOperator() false ");
            return;
        }
        if (!isUseCase && reportCount > mPushXmlConfig.getShieldCrcNumberNotMatchRetryCount()) {
            Logger2.info(TAG, " onShieldReportByAll reportCount= ", reportCount);
            return;
        }
        ThreadPools.runOnAppShieldThread(new Runnable() {
            @Override
            public void run() {
                List<AppShieldInfo> reportList = new ArrayList<>();
                List<AppShieldInfo> reportListMain = new ArrayList<>();
                Map<IPushInterface.AppIdentity, Integer> shieldPackages = getAllPushAppShieldStatus(userId);
                if (CollectionUtils.isEmptyMap(shieldPackages)) {
                    Logger2.debug(TAG, "onShieldReportByAll shieldPackages isempty ");
                    return;
                }
                for (Map.Entry<IPushInterface.AppIdentity, Integer> entry : shieldPackages.entrySet()) {
                    IPushInterface.AppIdentity appIdentity = entry.getKey();
                    // 进行校验
                    if (!isValidAppIdentity(appIdentity)) {
                        Logger2.info(TAG, " onShieldReportByAll isValidAppIdentity false ", appIdentity);
                        continue;
                    }
                    int userId2 = appIdentity.getUserId();
                    if (userId2 != userId) {
                        Logger2.info(TAG, " onShieldReportByAll appIdentity= ", appIdentity, " userId= ", userId);
                        continue;
                    }
                    int notifySwitchStatus = entry.getValue();
                    if (!mPushXmlConfig.isReportAllPushAppShield() && notifySwitchStatus != 1) {
                        continue;
                    }
                    AppShieldInfo appShieldInfo = new AppShieldInfo(appIdentity.getPackageName(),
                            appIdentity.getUserId(),
                            NumberParser.parseIntOr(mPackageManager.getAppId(appIdentity.getPackageName()), -1),
                            shieldReportOperationType,
                            notifySwitchStatus);
                    appShieldInfo.setSyncStatus(1);
                    // Same count rule as reportSyncFailure: a failed round (isUseCase false)
                    // stores reportCount + 1.
                    appShieldInfo.setReportCount(isUseCase ? reportCount : reportCount + 1);
                    reportList.add(appShieldInfo);
                    if (userId2 == userId) {
                        reportListMain.add(appShieldInfo);
                    }
                }
                DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                dbOperator.addOrUpdateShieldInfos(reportList);
                if (!CollectionUtils.isEmpty(reportListMain)) {
                    sendShieldRequest(reportListMain, userId, 1, isUseCase ? reportCount : reportCount + 1);
                }
            }
        });
    }

    /**
     * Failure callback for a sent request. A failed full report (type 1) is redone through
     * reportShieldAllByUser with source 30, using the first record's user or the current user if
     * the list is empty. A failed incremental report retries each record at most once, under
     * operation 2 with report count 2.
     */
    @Override
    public void syncShieldInfos(List<AppShieldInfo> list, int type, int reportCount) {
        Logger2.info(TAG, "onShieldReportFail list =  ", list, " reportType= ", type);
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onShieldReportFail isOpenShieldOperator() false ");
            return;
        }
        if (type == 1) {
            int myUserId = PushInterfaceManager.getInstance().getMyUserId();
            reportShieldAllByUser(false, reportCount, 30, CollectionUtils.isEmpty(list) ? myUserId : list.get(0).getUserId());
            return;
        }
        if (!CollectionUtils.isEmpty(list)) {
            List<AppShieldInfo> reportList = new ArrayList<>();
            int reportUserId = -1;
            for (AppShieldInfo appShieldInfo : list) {
                if (appShieldInfo == null) {
                    continue;
                }
                final IPushInterface.AppIdentity appIdentity = appShieldInfo.toAppShieldKey();
                if (!isValidAppIdentity(appIdentity)) {
                    continue;
                }
                int userId = appShieldInfo.getUserId();
                int reportCount2 = appShieldInfo.getReportCount();
                // Records that were already retried (count above 1) are dropped here. This caps
                // incremental retries from this callback at one extra send.
                if (reportCount2 > 1) {
                    continue;
                }
                Set<IPushInterface.AppIdentity> appIdentitySet = new HashSet<>();
                appIdentitySet.add(appIdentity);
                Map<IPushInterface.AppIdentity, Integer> shieldInfos = PushInterfaceManager.getInstance().getShieldInfos(appIdentitySet);
                int localstatus = appShieldInfo.getNotifySwitchStatus();
                if (!CollectionUtils.isEmptyMap(shieldInfos)) {
                    int shieldStatus = shieldInfos.get(appIdentity);
                    if (localstatus != shieldStatus) {
                        appShieldInfo.setNotifySwitchStatus(shieldStatus);
                    }
                }
                // The count goes from 1 to 2, and rows without a positive source get source 27
                // before they are saved and resent.
                reportCount2 += 1;
                appShieldInfo.setReportCount(reportCount2);
                appShieldInfo.setSyncStatus(1);
                if (appShieldInfo.getShieldSource() <= 0) {
                    appShieldInfo.setShieldSource(27);
                }
                // The request is sent under the user id of the last record kept. reportUserId
                // starts at -1, so nothing is sent when no record survives.
                reportUserId = userId;
                reportList.add(appShieldInfo);
            }
            if (!CollectionUtils.isEmpty(reportList) && reportUserId >= 0) {
                DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
                dbOperator.addOrUpdateShieldInfos(reportList);
                sendShieldRequest(reportList, reportUserId, 2, 2);
            }
        }
    }

    /**
     * 批量上报一组应用的屏蔽状态
     */
    @Override
    public void removeShieldInfos(Set<IPushInterface.AppIdentity> mAutoStartSet) {
        // Builds each app's status from the channel manager rather than from getShieldInfos: 2
        // when notifications are enabled for the app's uid, otherwise 1. Records get source 33,
        // sync status 1 and report count 1. All of them are saved, then the current user's are
        // sent, and user 999's are sent only when the current user is 0.
        if (!isShieldOpen()) {
            Logger2.debug(TAG, " onShieldReportByBatchBlocking isOpenShieldOperator() false ");
            return;
        }
        if (CollectionUtils.isEmpty(mAutoStartSet)) {
            Logger2.debug(TAG, "onShieldReportByBatchBlocking appIdentitySet isempty  ");
            return;
        }
        Logger2.debug(TAG, "onShieldReportByBatchBlocking  appIdentitySet:" + mAutoStartSet);
        List<AppShieldInfo> mUnReportClone = new ArrayList<>();
        List<AppShieldInfo> mUnReportMain = new ArrayList<>();
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        List<AppShieldInfo> mReportClone = new ArrayList<>();
        for (IPushInterface.AppIdentity appIdentity : mAutoStartSet) {
            if (appIdentity == null || !appIdentity.isValid()) {
                Logger2.info(TAG, "onShieldReportByBatchBlocking  appIdentity isempty:", appIdentity);
                continue;
            }
            String pkg = appIdentity.getPackageName();
            int userId = appIdentity.getUserId();
            if (!isValidAppIdentity(appIdentity)) {
                Logger2.info(TAG, " onShieldReportByBatchBlocking isValidAppIdentity false ", appIdentity);
                continue;
            }
            AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkg, userId);
            // Without app info there is no uid to query notification state with, so the app is
            // skipped.
            if (appInfo == null) {
                Logger2.info(TAG, "onShieldReportByBatchBlocking appInfo isempty app= ", appIdentity);
                continue;
            }
            int notifySwitchStatus = 1;
            if (DependencyManager.getInstance().getChannelManager().isNotificationsEnabled(pkg, appInfo.getUid())) {
                notifySwitchStatus = 2;
            }
            AppShieldInfo appShieldInfo = DefaultDbOperator.getInstance().queryAppShieldInfoItem(pkg, userId);
            // An app whose stored row already has this status and sync status 2 is skipped, the
            // same "already in sync" test as in reportShieldByAdd.
            if (appShieldInfo != null && appShieldInfo.getNotifySwitchStatus() == notifySwitchStatus
                    && appShieldInfo.getSyncStatus() == 2) {
                Logger2.info(TAG, " onShieldReportByBatchBlocking appIdentity= ", appIdentity, " notifySwitchStatus= ", notifySwitchStatus, " shieldSource = ",
                        33);
                continue;
            }
            if (appShieldInfo == null) {
                int u = NumberParser.parseIntOr(mPackageManager.getAppId(pkg), -1);
                appShieldInfo = new AppShieldInfo(pkg, userId, u, 33, notifySwitchStatus);
            } else {
                appShieldInfo.setShieldSource(33);
                appShieldInfo.setNotifySwitchStatus(notifySwitchStatus);
            }
            appShieldInfo.setSyncStatus(1);
            appShieldInfo.setOptTime(System.currentTimeMillis());
            appShieldInfo.setReportCount(1);
            // Every record that gets this far is saved, whichever user it belongs to. Only the
            // current user's and user 999's records are sent.
            mUnReportClone.add(appShieldInfo);
            if (userId == myUserId) {
                mUnReportMain.add(appShieldInfo);
            }
            if (userId == 999) {
                mReportClone.add(appShieldInfo);
            }
        }

        DefaultDbOperator dbOperator = DefaultDbOperator.getInstance();
        dbOperator.addOrUpdateShieldInfos(mUnReportClone);
        Logger2.info(TAG, "onShieldReportByBatchBlocking reportListMain =", mUnReportMain);

        if (!CollectionUtils.isEmpty(mUnReportMain)) {
            sendShieldRequest(mUnReportMain, myUserId, 2, 1);
        }
        Logger2.info(TAG, "onShieldReportByBatchBlocking reportListMain =", mUnReportMain);

        if (!CollectionUtils.isEmpty(mReportClone) && myUserId == 0) {
            sendShieldRequest(mReportClone, 999, 2, 1);
        }
    }
}
