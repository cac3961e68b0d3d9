/*
 * Enforces a maximum on-screen duration for ordinary local notifications from push-enabled apps,
 * cancelling each one once its deadline has passed. Deadlines live in showEndTimeMap on the
 * elapsedRealtime clock. onNotificationPosted fills it for new posts, syncFromNotificationCenter
 * fills it for notifications already on screen, and onNotificationRemoved empties it. A timer runs
 * RemoveCheckTask every clearGapTime seconds and hands the sweep in checkRemoveLocalNotification
 * to a thread pool; the sweep cancels expired entries, prunes stale ones and re-arms the timer
 * while entries remain, with taskId tracking the pending task. When a child notification goes
 * away, leftover group summaries may also be cancelled, with notAutoRankerGroups deciding how
 * group keys are read.
 */
package app.channel;

import android.app.Notification;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import app.crypto.UserHandleDelegate;
import app.notification2.LocalControlConfig;
import app.push.DependencyManager;
import app.push.cache.LocalConfigCache;
import app.push.config.PushConfig2;
import app.report3.StatsReporter;
import app.timer.AlarmTimer;
import app.timer.TimerManager;
import app.user.MultiUserManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;

import com.vivo.push.IPushInterface.AppIdentity;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.restructure.PushCoreController;

import notify.control.AppControlInfo;
import notify.control.NotificationDiff;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 控制本地通知的持续时间
 */
public class LocalNotificationDurationControl {
    private static final String TAG = "LocalNotificationDurationControl";
    /**
     * Deadline per tracked notification. It is changed both inside the synchronized entry points
     * and from the unsynchronized pool task, hence the concurrent map. Lookups depend on
     * NotificationIdentity equality, which ignores channel and post time.
     */
    private final Map<NotificationIdentity, NotificationShowEntity> showEndTimeMap;
    /**
     * Kept so onServerConfigChanged can re-read the three volatile settings below.
     */
    private final PushConfig2 config;

    /**
     * Master switch. The periodic sweep and syncFromNotificationCenter do nothing while it is
     * false, but onNotificationPosted still records entries.
     */
    private volatile boolean openControl;
    /**
     * When false, getLocalNotifications skips apps whose AppInfo has the system flag or system
     * signature.
     */
    private volatile boolean innerAppControl;
    /**
     * Sweep interval in seconds. clearGapMillis turns it into timer milliseconds.
     */
    private volatile int clearGapTime;
    /**
     * Id of the pending RemoveCheckTask, or -1 when no check is believed to be scheduled.
     * scheduleCheckTask and the sweep both test and reset it.
     */
    private volatile int taskId;
    /**
     * Ongoing notifications already seen, so the report in onNotificationPosted fires once per
     * identity. It is a plain HashSet and is touched only inside the two synchronized notification
     * callbacks.
     */
    private volatile Set<NotificationIdentity> ongoingNotifications;
    /**
     * Per package and user, the keys of "ranker_group" summaries posted without flag bit 0x400. An
     * app having any entry here switches group matching from Notification.getGroup to
     * PushInterfaceManager.getGroupKey.
     */
    private volatile Map<AppIdentity, Set<String>> notAutoRankerGroups;

    /**
     * Starts with no deadlines and no scheduled task, and takes a first snapshot of the three
     * settings from config.
     */
    public LocalNotificationDurationControl(PushConfig2 config) {
        this.showEndTimeMap = new ConcurrentHashMap<>();
        this.taskId = -1;
        this.ongoingNotifications = new HashSet<>();
        this.notAutoRankerGroups = new ConcurrentHashMap<>();
        this.config = config;
        this.openControl = config.isOpenLocalNotificationControl();
        this.innerAppControl = config.isInnerAppLocalNotificationControl();
        this.clearGapTime = config.getClearLocalNotificationGapTime();
    }

    /**
     * Chooses a group key for the removed child. The default is the notification's own group;
     * getGroupKey is used instead when the app has recorded ranker groups. For isVpush,
     * getGroupKey is always used, and the method continues only if that key is "ranker_group". It
     * then collects the group's active summaries and children, and when the diff reports isCleared
     * it cancels every summary in the current list. For "ranker_group" it also drops the summary's
     * record.
     */
    private void cancelGroupSummaries(final StatusBarNotification sbn, final int postedUserId, final boolean isVpush) {
        String groupKey = sbn.getNotification().getGroup();
        String notificationPkg = sbn.getPackageName();
        Set<String> set = this.notAutoRankerGroups.get(new AppIdentity(notificationPkg, postedUserId));
        if (set != null) {
            groupKey = PushInterfaceManager.getInstance().getGroupKey(sbn);
        }
        if (isVpush) {
            groupKey = PushInterfaceManager.getInstance().getGroupKey(sbn);
            if (!"ranker_group".equals(groupKey)) {
                groupKey = null;
            }
        }
        if (groupKey != null) {
            Logger2.d(TAG, "onNotificationRemoved groupKey:" + groupKey);
            NotificationDiff groupKeyNotifications = this.getNotificationsByGroupKey(sbn.getPackageName(), postedUserId, groupKey);
            Logger2.d(TAG, "onNotificationRemoved groupKeyNotifications summary.size:" + groupKeyNotifications.getCurrent().size() + ", childNotification.size:" + groupKeyNotifications.getPrevious().size());
            if (groupKeyNotifications.isCleared()) {
                // getNotificationsByGroupKey puts summaries first, so getCurrent holds the
                // summaries; each one is still checked before it is cancelled.
                for (StatusBarNotification summary : groupKeyNotifications.getCurrent()) {
                    if (!summary.getNotification().isGroupSummary()) {
                        continue;
                    }
                    Logger2.d(TAG, "deleteGroupSummary:" + groupKey);
                    PushInterfaceManager.getInstance().cancelNotifications(new String[]{summary.getKey()});
                    if ("ranker_group".equals(groupKey)) {
                        removeNotAutoRankerGroupRecord(postedUserId, summary, notificationPkg);
                    }
                }
            }
        }
    }

    /**
     * Seconds to milliseconds, computed in long and then narrowed to int, e.g. 60 becomes 60000.
     */
    private int clearGapMillis() {
        return (int) (this.clearGapTime * 1000L);
    }

    /**
     * Returns null below API 26 because notification channels do not exist there. Callers use a
     * null identity to skip the entry.
     */
    private NotificationIdentity buildIdentity(final StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        String packageName = sbn.getPackageName();
        int userId = UserHandleDelegate.getInstance().getIdentifier(sbn.getUser());
        String channelId = sbn.getNotification().getChannelId();
        int notifyId = sbn.getId();
        // postTime is the wall-clock post time. buildShowEntity uses it to rebase deadlines for
        // notifications that were already showing.
        return new NotificationIdentity(packageName, userId, channelId, notifyId, sbn.getKey(), sbn.getPostTime());
    }

    /**
     * Collects the active notifications that are subject to duration control. It drops null
     * entries, ongoing notifications and group summaries. It drops apps with no AppInfo or without
     * isPush, and system-flagged or system-signed apps unless innerAppControl is set. It also
     * drops entries whose "pushId" extra (default -1) together with their channel counts as a push
     * channel for isVpushChannel. Returns an empty list, never null.
     */
    private List<StatusBarNotification> getLocalNotifications() {
        StatusBarNotification[] notificationsArray = PushInterfaceManager.getInstance().getActiveNotifications();
        List<StatusBarNotification> notifications = new ArrayList<>();
        if (notificationsArray == null || notificationsArray.length == 0) {
            return notifications;
        }
        for (final StatusBarNotification entry : notificationsArray) {
            if (entry == null || entry.getNotification() == null) {
                continue;
            }
            if (entry.isOngoing() || entry.getNotification().isGroupSummary()) {
                continue;
            }
            String packageName = entry.getPackageName();
            // App info is looked up for this process's own user id, not the user in the
            // notification.
            AppInfo info = DependencyManager.getInstance().getAppInfoManager().getAppInfo(packageName, PushInterfaceManager.getInstance().getMyUserId());
            if (info == null || !info.isPush()) {
                continue;
            }
            if ((info.isSystemFlag() || info.isSystemSig()) && !this.innerAppControl) {
                continue;
            }
            BaseBundle bundle = entry.getNotification().extras;
            if (bundle != null) {
                long pushId = bundle.getLong("pushId", -1L);
                if (Build.VERSION.SDK_INT >= 26 && LocalNotificationControlManager.isVpushChannel(pushId, entry.getNotification().getChannelId())) {
                    continue;
                }
            }
            notifications.add(entry);
        }
        return notifications;
    }

    /**
     * Gathers the given app's active notifications for one user whose group matches groupKey,
     * split into summaries and children. Entries carrying flag bit 0x400 are only logged and go in
     * neither list. The group is compared the same way cancelGroupSummaries chose it: via
     * getGroupKey when the app has ranker-group records, otherwise via Notification.getGroup.
     */
    private NotificationDiff getNotificationsByGroupKey(final String pkgName, final int userId, final String groupKey) {
        StatusBarNotification[] notificationsArray = PushInterfaceManager.getInstance().getActiveNotifications();
        List<StatusBarNotification> childNotifications = new ArrayList<>();
        List<StatusBarNotification> summaryNotifications = new ArrayList<>();
        if (CollectionUtils.isEmptyArray(notificationsArray)) {
            return new NotificationDiff(childNotifications, summaryNotifications);
        }
        for (final StatusBarNotification statusBarNotification : notificationsArray) {
            if (statusBarNotification != null && statusBarNotification.getNotification() != null) {
                if (!TextUtils.equals(pkgName, statusBarNotification.getPackageName())) {
                    continue;
                }
                NotificationIdentity identity = this.buildIdentity(statusBarNotification);
                if (identity == null) {
                    continue;
                }
                if (userId != identity.getUserId()) {
                    continue;
                }
                boolean isGroupSame;
                Set<String> set = this.notAutoRankerGroups.get(new AppIdentity(pkgName, userId));
                if (set != null) {
                    isGroupSame = groupKey.equals(PushInterfaceManager.getInstance().getGroupKey(statusBarNotification));
                } else {
                    isGroupSame = groupKey.equals(statusBarNotification.getNotification().getGroup());
                }
                if (!isGroupSame) {
                    continue;
                }
                if (this.isNotAutoFlagged(statusBarNotification.getNotification())) {
                    Logger2.d(TAG, "getNotificationByGroupKey:" + groupKey);
                } else if (statusBarNotification.getNotification().isGroupSummary()) {
                    summaryNotifications.add(statusBarNotification);
                } else {
                    childNotifications.add(statusBarNotification);
                }
            }
        }
        // Summaries go first and children second; cancelGroupSummaries relies on this order when
        // it iterates getCurrent.
        return new NotificationDiff(summaryNotifications, childNotifications);
    }

    /**
     * Maps the filtered local notifications to identities. Entries can be null only below API 26,
     * and callers skip those.
     */
    private List<NotificationIdentity> getLocalNotificationIdentities() {
        List<NotificationIdentity> list = new ArrayList<>();
        List<StatusBarNotification> notifications = this.getLocalNotifications();
        if (!CollectionUtils.isEmpty(notifications)) {
            Logger2.d(TAG, "localNotifications size:" + notifications.size());
            for (final StatusBarNotification entry : notifications) {
                list.add(this.buildIdentity(entry));
            }
        }
        return list;
    }

    /**
     * Converts a wall-clock post time to the elapsedRealtime base so deadlines survive wall-clock
     * changes. Example: now=1,000,000, postTime=990,000, elapsedRealtime=50,000 gives
     * showTime=40,000; a duration of 30 s gives endTime=70,000. Returns null when postTime is not
     * in the past, and callers then leave the notification untracked.
     */
    private NotificationShowEntity buildShowEntity(final long postTime, final int channelType, final int duration) {
        long currentTime = System.currentTimeMillis();
        long realtimeBase = SystemClock.elapsedRealtime();
        if (postTime >= currentTime) {
            return null;
        }
        long showTime = realtimeBase - (currentTime - postTime);
        long endTime = showTime + duration * 1000L;
        return new NotificationShowEntity(showTime, endTime, channelType);
    }

    /**
     * Records a summary only when its group is "ranker_group" and flag bit 0x400 is clear. Its key
     * is added to the app's set, and the set is created on the first record.
     */
    private void recordRankerGroupNotAuto(final StatusBarNotification entry) {
        int flags = entry.getNotification().flags;
        if (!entry.getNotification().isGroupSummary()) {
            return;
        }
        if (!"ranker_group".equals(entry.getNotification().getGroup())) {
            return;
        }
        // 0x400: summary created by the system's auto-grouping
        if ((flags & 0x400) != 0) {
            return;
        }
        Logger2.d(TAG, "recordRankerGroupNotAuto: " + entry.getKey());
        String packageName = entry.getPackageName();
        int userId = UserHandleDelegate.getInstance().getIdentifier(entry.getUser());
        if (this.notAutoRankerGroups.get(new AppIdentity(packageName, userId)) == null) {
            Set<String> set = new HashSet<>();
            set.add(entry.getKey());
            this.notAutoRankerGroups.put(new AppIdentity(packageName, userId), set);
        } else {
            Set<String> set = this.notAutoRankerGroups.get(new AppIdentity(packageName, userId));
            set.add(entry.getKey());
            Logger2.d(TAG, "recordRankerGroupNotAuto1: " + entry.getKey() + ", size:" + set.size());
        }
    }

    /**
     * Removes the summary's key and drops the whole app entry once its set is empty, so group
     * lookups for that app fall back to Notification.getGroup.
     */
    private void removeNotAutoRankerGroupRecord(final int userId, final StatusBarNotification summary, final String notificationPkg) {
        if (this.notAutoRankerGroups.get(new AppIdentity(notificationPkg, userId)) != null) {
            Set<String> notAutoRankerGroup = this.notAutoRankerGroups.get(new AppIdentity(notificationPkg, userId));
            notAutoRankerGroup.remove(summary.getKey());
            Logger2.d(TAG, "removeNotAutoRankerGroupRecord:" + notAutoRankerGroup.size());
            if (CollectionUtils.isEmpty(notAutoRankerGroup)) {
                this.notAutoRankerGroups.remove(new AppIdentity(notificationPkg, userId));
            }
        }
    }

    /**
     * Cancels the notification only when elapsedRealtime is strictly past its endTime. A time
     * equal to endTime still counts as showing. On cancel it drops the entry, reports, and returns
     * true; the sweep counts those returns.
     */
    private boolean tryRemoveExpired(final NotificationIdentity notificationIdentity) {
        NotificationShowEntity showControl = this.showEndTimeMap.get(notificationIdentity);
        if (showControl != null) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime > showControl.getEndTime()) {
                PushInterfaceManager.getInstance().cancelNotifications(new String[]{notificationIdentity.getNotificationKey()});
                this.showEndTimeMap.remove(notificationIdentity);
                Logger2.d(TAG, "remove notification key:" + notificationIdentity.getNotificationKey());
                this.reportNotificationRemoved(notificationIdentity, showControl);
                return true;
            } else {
                Logger2.d(TAG, "no time to clear: currentTime:" + SystemClock.elapsedRealtime() + ",endTime:" + showControl.getEndTime());
            }
        }
        return false;
    }

    /**
     * Both values are in seconds from showTime. Example: showTime=40,000, endTime=70,000,
     * now=72,500 gives displayDuration=30 and removeDuration=32.
     */
    private void reportNotificationRemoved(final NotificationIdentity notificationIdentity, final NotificationShowEntity showControl) {
        int displayDuration = (int) ((showControl.getEndTime() - showControl.getShowTime()) / 1000L);
        int removeDuration = (int) ((SystemClock.elapsedRealtime() - showControl.getShowTime()) / 1000L);
        StatsReporter.getInstance().reportDelivery(notificationIdentity.getPackageName(), notificationIdentity.getUserId(), notificationIdentity.getNotifyId(), notificationIdentity.getChannelId(), showControl.getChannelType(), displayDuration, removeDuration);
    }

    /**
     * Schedules a sweep only while deadlines exist. If a task id is already held, a new task is
     * scheduled only when the timer no longer has that task, so callbacks arriving in bursts do
     * not stack timers.
     */
    private void scheduleCheckTask() {
        if (CollectionUtils.isEmptyMap(this.showEndTimeMap)) {
            return;
        }
        final Context context = PushCoreController.getInstance().getContext();
        if (this.taskId == -1) {
            this.taskId = TimerManager.getAlarmTimer(context).schedule(new RemoveCheckTask(), this.clearGapMillis());
        } else {
            AlarmTimer alarmTimer = (AlarmTimer) TimerManager.getAlarmTimer(context);
            if (alarmTimer.hasTask(this.taskId)) {
                Logger2.d(TAG, "have task running " + this.taskId);
            } else {
                this.taskId = alarmTimer.schedule(new RemoveCheckTask(), this.clearGapMillis());
            }
        }
    }

    /**
     * 周期性的检测本地通知是否需要删除
     */
    public void checkRemoveLocalNotification() {
        // The sweep runs off the caller's thread and is not synchronized, so it can overlap the
        // callbacks; the concurrent map covers that.
        ThreadPools.executeAsync(new Runnable() {

            @Override
            public void run() {
                Logger2.d(LocalNotificationDurationControl.TAG, "checkRemoveLocalNotification");
                // Returns without touching taskId, so a later scheduleCheckTask call may still
                // find the old id.
                if (!LocalNotificationDurationControl.this.openControl || CollectionUtils.isEmptyMap(LocalNotificationDurationControl.this.showEndTimeMap)) {
                    return;
                }
                // When the current user is not in the foreground, nothing is swept and taskId is
                // reset to -1 at the end. A later scheduleCheckTask then starts a fresh timer.
                if (MultiUserManager.isCurrentUserForeground()) {
                    List<NotificationIdentity> notifications = LocalNotificationDurationControl.this.getLocalNotificationIdentities();
                    if (CollectionUtils.isEmpty(notifications)) {
                        return;
                    }
                    int clearCount = 0;
                    for (final NotificationIdentity identity : notifications) {
                        if (identity == null) {
                            continue;
                        }
                        // Only identities that equal a tracked key are checked. Active
                        // notifications that were never recorded are ignored.
                        NotificationShowEntity notification = LocalNotificationDurationControl.this.showEndTimeMap.get(identity);
                        if (notification == null) {
                            continue;
                        }
                        AppControlInfo appControlInfo = LocalConfigCache.getInstance().getAppControlInfo(identity.getPackageName());
                        // An allowed app is exempt, so its entry is dropped rather than expired.
                        if (appControlInfo != null && appControlInfo.isAllowed()) {
                            LocalNotificationDurationControl.this.showEndTimeMap.remove(identity);
                            Logger2.d(LocalNotificationDurationControl.TAG, "status is close, remove from map, key=" + identity);
                        } else {
                            if (appControlInfo != null) {
                                int channelType = appControlInfo.getChannelType(identity.getChannelId());
                                // Channel type 0 uses opeDuration and type 1 uses sysDuration. A
                                // non-positive duration means no limit, so the entry is dropped.
                                // Other channel types fall through to the expiry check.
                                if (channelType == 0 && appControlInfo.getOpeDuration() <= 0) {
                                    LocalNotificationDurationControl.this.showEndTimeMap.remove(identity);
                                    Logger2.d(LocalNotificationDurationControl.TAG, "opeDuration is smaller than 0, remove from map, key=" + identity);
                                    continue;
                                }
                                if (channelType == 1 && appControlInfo.getSysDuration() <= 0) {
                                    LocalNotificationDurationControl.this.showEndTimeMap.remove(identity);
                                    Logger2.d(LocalNotificationDurationControl.TAG, "sysDuration is smaller than 0, remove from map, key=" + identity);
                                    continue;
                                }
                                if (LocalNotificationDurationControl.this.tryRemoveExpired(identity)) {
                                    ++clearCount;
                                }
                            } else {
                                // Apps with no control info fall back to the shared other-app
                                // config. Tracking is kept only while that config is open with a
                                // positive opeDuration.
                                LocalControlConfig.OtherAppConfig otherAppConfig = LocalConfigCache.getInstance().getOtherAppConfig();
                                if (otherAppConfig == null || !otherAppConfig.isOpen() || otherAppConfig.getOpeDuration() <= 0) {
                                    LocalNotificationDurationControl.this.showEndTimeMap.remove(identity);
                                    Logger2.d(LocalNotificationDurationControl.TAG, "otherConfig not need to control show time, remove from map, key=" + identity);
                                    continue;
                                }
                                if (LocalNotificationDurationControl.this.tryRemoveExpired(identity)) {
                                    ++clearCount;
                                }
                            }
                        }
                    }
                    // If every local notification checked was cleared, no tracked notification can
                    // remain on screen, so the map is emptied wholesale. Example: 3 identities
                    // listed and 3 cleared gives 3 >= 3.
                    if (clearCount >= notifications.size()) {
                        LocalNotificationDurationControl.this.showEndTimeMap.clear();
                        Logger2.d(LocalNotificationDurationControl.TAG, "showEndTime clear, because not localNotification ");
                    }
                    // Prunes deadlines for notifications no longer active, by reading the active
                    // list again after the cancellations above. If no local notification remains,
                    // everything is cleared.
                    if (!CollectionUtils.isEmptyMap(LocalNotificationDurationControl.this.showEndTimeMap)) {
                        final List<NotificationIdentity> mainNotificationIdentities = LocalNotificationDurationControl.this.getLocalNotificationIdentities();
                        if (!CollectionUtils.isEmpty(mainNotificationIdentities)) {
                            List<NotificationIdentity> toCleanIdentities = new ArrayList<>();
                            for (NotificationIdentity identity2 : LocalNotificationDurationControl.this.showEndTimeMap.keySet()) {
                                if (!mainNotificationIdentities.contains(identity2)) {
                                    toCleanIdentities.add(identity2);
                                }
                            }
                            if (!CollectionUtils.isEmpty(toCleanIdentities)) {
                                for (NotificationIdentity notificationIdentity : toCleanIdentities) {
                                    LocalNotificationDurationControl.this.showEndTimeMap.remove(notificationIdentity);
                                }
                            }
                        } else {
                            LocalNotificationDurationControl.this.showEndTimeMap.clear();
                        }
                    }
                    Logger2.d(LocalNotificationDurationControl.TAG, "checkRemoveLocalNotification mShowEndTimeMap:" + LocalNotificationDurationControl.this.showEndTimeMap);
                    if (!CollectionUtils.isEmptyMap(LocalNotificationDurationControl.this.showEndTimeMap)) {
                        final Context context = PushCoreController.getInstance().getContext();
                        // Re-arms the next sweep while entries remain, which keeps the periodic
                        // chain going; otherwise -1 marks that nothing is scheduled.
                        LocalNotificationDurationControl.this.taskId = TimerManager.getAlarmTimer(context).schedule(new RemoveCheckTask(), LocalNotificationDurationControl.this.clearGapMillis());
                    } else {
                        LocalNotificationDurationControl.this.taskId = -1;
                    }
                    return;
                }
                LocalNotificationDurationControl.this.taskId = -1;
            }
        });
    }

    /**
     * True when flag bit 0x400 is set. Used to tell system-made summaries apart from summaries an
     * app posted itself.
     */
    boolean isNotAutoFlagged(final Notification notification) {
        int flags = notification.flags;
        return (flags & 0x400) != 0;
    }

    /**
     * Serialized with the callbacks so two callers cannot both see taskId == -1 and schedule
     * twice.
     */
    public synchronized void startScheduling() {
        this.scheduleCheckTask();
    }

    /**
     * Entry point for a new or updated post. duration is in seconds; zero or less means
     * uncontrolled. The ranker-group record is made before any other check, so it also covers
     * summaries and ongoing posts.
     */
    public synchronized void onNotificationPosted(final StatusBarNotification sbn, final int duration, final int channelType) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        Logger2.d(TAG, "onNotificationPosted, sbn=" + sbn + ", showDuration=" + duration + ", channelType=" + channelType);
        this.recordRankerGroupNotAuto(sbn);
        NotificationIdentity identity = this.buildIdentity(sbn);
        // Ongoing notifications are never time-limited. The first sighting of each identity is
        // reported once, with the caller's channelType.
        if (sbn.isOngoing()) {
            if (!this.ongoingNotifications.contains(identity)) {
                this.ongoingNotifications.add(identity);
                Logger2.d(TAG, "notification is ongoing, not time control");
                String packageName = sbn.getPackageName();
                int userId = UserHandleDelegate.getInstance().getIdentifier(sbn.getUser());
                String channelId = sbn.getNotification().getChannelId();
                int notifyId = sbn.getId();
                StatsReporter.getInstance().reportNotifyClick(packageName, userId, channelId, channelType, notifyId);
            }
            return;
        }
        if (identity != null) {
            if (duration > 0) {
                // Measured from the callback itself, not from sbn's post time. Example:
                // elapsedRealtime=100,000 and duration=30 give an endTime of 130,000.
                final long postTime = SystemClock.elapsedRealtime();
                Logger2.d(TAG, "onNotificationPosted, put into map, key=" + identity);
                NotificationShowEntity control = new NotificationShowEntity(postTime, postTime + duration * 1000L, channelType);
                // Summaries are never tracked, and any earlier entry for the same identity is
                // dropped. Reposting a child with a positive duration restarts its deadline.
                if (!sbn.getNotification().isGroupSummary()) {
                    this.showEndTimeMap.put(identity, control);
                } else if (this.showEndTimeMap.get(identity) != null) {
                    this.showEndTimeMap.remove(identity);
                    Logger2.d(TAG, "onNotificationPosted, remove from map, key=" + identity);
                }
            } else {
                this.showEndTimeMap.remove(identity);
                Logger2.d(TAG, "onNotificationPosted, remove from map, key=" + identity);
            }
            // Runs after any change, including a removal. scheduleCheckTask returns at once if the
            // map is empty.
            this.scheduleCheckTask();
        }
    }

    /**
     * userId comes from the caller and is used for group bookkeeping instead of the identity's own
     * user. A summary removal only clears its ranker-group record, and only for "ranker_group"
     * summaries without flag bit 0x400.
     */
    public synchronized void onNotificationRemoved(final StatusBarNotification sbn, final int userId, final long pushId, final int channelType) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationIdentity identity = this.buildIdentity(sbn);
        if (sbn.getNotification().isGroupSummary()) {
            Logger2.d(TAG, "it is groupSummary");
            if (this.isNotAutoFlagged(sbn.getNotification()) || !"ranker_group".equals(sbn.getNotification().getGroup())) {
                return;
            }
            this.removeNotAutoRankerGroupRecord(userId, sbn, sbn.getPackageName());
            return;
        }
        if (identity != null) {
            // Push-channel children were never put in the map by getLocalNotifications. Only the
            // ranker-group summary cleanup applies to them.
            if (LocalNotificationControlManager.isVpushChannel(pushId, sbn.getNotification().getChannelId())) {
                this.cancelGroupSummaries(sbn, userId, true);
                return;
            }
            // Ongoing children were kept out of the map, so only the seen set is updated before
            // the summary cleanup.
            if (sbn.isOngoing()) {
                this.ongoingNotifications.remove(identity);
                this.cancelGroupSummaries(sbn, userId, false);
                return;
            }
            // Dropping the deadline first means a later sweep will not cancel a notification that
            // is already gone.
            this.showEndTimeMap.remove(identity);
            this.cancelGroupSummaries(sbn, userId, false);
        }
    }

    /**
     * Not synchronized. The volatile fields make new values visible to the sweep thread, and the
     * new clearGapTime takes effect from the next time a task is scheduled.
     */
    public void onServerConfigChanged() {
        Logger2.d(TAG, "onServerConfigChanged");
        this.openControl = this.config.isOpenLocalNotificationControl();
        this.innerAppControl = this.config.isInnerAppLocalNotificationControl();
        this.clearGapTime = this.config.getClearLocalNotificationGapTime();
    }

    /**
     * Rebuilds deadlines from notifications already on screen, using their original post times so
     * time already shown counts toward the limit. Existing entries for the same identity are
     * overwritten. Only channel types 0 and 1 are tracked for known apps. Apps with no control
     * info use the other-app opeDuration as channel type 0.
     */
    public synchronized void syncFromNotificationCenter() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (!this.openControl) {
            return;
        }
        Logger2.d(TAG, "syncFromNotificationCenter");
        List<NotificationIdentity> notifications = this.getLocalNotificationIdentities();
        if (CollectionUtils.isEmpty(notifications)) {
            return;
        }
        for (final NotificationIdentity identity : notifications) {
            AppControlInfo appControlInfo = LocalConfigCache.getInstance().getAppControlInfo(identity.getPackageName());
            if (appControlInfo != null && appControlInfo.isAllowed()) {
                continue;
            }
            if (appControlInfo != null) {
                int channelType = appControlInfo.getChannelType(identity.getChannelId());
                if (channelType == 0 && appControlInfo.getOpeDuration() > 0) {
                    NotificationShowEntity control = this.buildShowEntity(identity.getPostTime(), channelType, appControlInfo.getOpeDuration());
                    if (control != null) {
                        this.showEndTimeMap.put(identity, control);
                    }
                }
                if (channelType == 1 && appControlInfo.getSysDuration() > 0) {
                    NotificationShowEntity control = this.buildShowEntity(identity.getPostTime(), channelType, appControlInfo.getSysDuration());
                    if (control != null) {
                        this.showEndTimeMap.put(identity, control);
                    }
                }
            } else {
                LocalControlConfig.OtherAppConfig otherAppConfig = LocalConfigCache.getInstance().getOtherAppConfig();
                if (otherAppConfig == null || !otherAppConfig.isOpen() || otherAppConfig.getOpeDuration() <= 0) {
                    continue;
                }
                NotificationShowEntity control = this.buildShowEntity(identity.getPostTime(), 0, otherAppConfig.getOpeDuration());
                if (control == null) {
                    continue;
                }
                this.showEndTimeMap.put(identity, control);
            }
        }
        // Starts the sweep if this sync created any entries and no task is pending.
        this.scheduleCheckTask();
    }

    /**
     * Key for showEndTimeMap. Equality and hashing use package, user, notify id and notification
     * key but not channelId or postTime. A repost therefore replaces the old entry, while the
     * sweep can still read the channel and post time.
     */
    private static class NotificationIdentity {
        private String packageName;
        private int userId;
        private String channelId;
        private long notifyId;
        private String notificationKey;
        private long postTime;

        public NotificationIdentity(final String packageName, final int userId, final String channelId, final long notifyId, final String notificationKey, final long postTime) {
            this.packageName = packageName;
            this.userId = userId;
            this.channelId = channelId;
            this.notifyId = notifyId;
            this.notificationKey = notificationKey;
            this.postTime = postTime;
        }

        public String getChannelId() {
            return this.channelId;
        }

        public String getNotificationKey() {
            return this.notificationKey;
        }

        public long getNotifyId() {
            return this.notifyId;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public long getPostTime() {
            return this.postTime;
        }

        public int getUserId() {
            return this.userId;
        }

        /**
         * Compares the same four fields that hashCode mixes, so map lookups stay consistent.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            NotificationIdentity identity = (NotificationIdentity) o;
            if (!Objects.equals(this.notificationKey, identity.notificationKey)) {
                return false;
            }
            if (this.userId != identity.userId) {
                return false;
            }
            if (this.notifyId != identity.notifyId) {
                return false;
            }
            return Objects.equals(this.packageName, identity.packageName);
        }

        @Override
        public int hashCode() {
            int hashResult = (this.packageName != null) ? this.packageName.hashCode() : 0;
            // notifyId is narrowed to int for the hash only; equals still compares the full long.
            hashResult = ((31 * hashResult + this.userId) * 31 + (int) this.notifyId) * 31 + ((this.notificationKey != null) ? this.notificationKey.hashCode() : 0);
            return hashResult;
        }

        @Override
        public String toString() {
            return "LocalNotificationIdentity{" + "mPackageName='" + this.packageName + '\'' + ", mUserId=" + this.userId + ", mChannelId='" + this.channelId + '\'' + ", mNotifyId=" + this.notifyId + ", mNotificationKey='" + this.notificationKey + '\'' + ", mPostTime=" + this.postTime + '}';
        }
    }

    /**
     * Deadline record on the elapsedRealtime clock: showTime is when display began, endTime is the
     * cancel deadline, and channelType is passed through to the report.
     */
    private static class NotificationShowEntity {
        private long showTime;
        private long endTime;
        private int channelType;

        public NotificationShowEntity(final long showTime, final long endTime, final int channelType) {
            this.showTime = showTime;
            this.endTime = endTime;
            this.channelType = channelType;
        }

        public int getChannelType() {
            return this.channelType;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public long getShowTime() {
            return this.showTime;
        }

        @Override
        public String toString() {
            return "NotificationShowEntity{" + "mShowTime=" + this.showTime + ", mEndTime=" + this.endTime + ", mChannelType=" + this.channelType + '}';
        }
    }

    /**
     * Timer callback. Each run triggers one async sweep, and that sweep schedules the next
     * RemoveCheckTask itself while deadlines remain.
     */
    private class RemoveCheckTask implements Runnable {

        @Override
        public void run() {
            LocalNotificationDurationControl.this.checkRemoveLocalNotification();
        }
    }
}
