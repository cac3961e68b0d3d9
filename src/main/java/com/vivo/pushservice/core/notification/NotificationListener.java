/*
 * Notification listener, registered as a system service, that watches posted and removed
 * notifications and answers queries about what is showing. startListening registers the single
 * instance once. The posted and removed callbacks move their work to a common thread pool and keep
 * only the current user, or user 999 when the current user is 0. They then act on notifications
 * carrying push extras such as pushId, noClearTime and isShowBadge: scheduling no-clear alarms,
 * changing badges, notifying the report listener and reporting removals. Each query method scans
 * getActiveNotifications fresh and falls back to false, -1, null or an empty list when the scan
 * throws.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.pushcommon.util.reflect.UserHandleDelegate;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.alarm.NoClearAlarmManager;

import app.badge.AppBadgeUtils;

import app.behavior.NotificationBarStats;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;

import app.notification.NotificationListenerDelegate;

import app.notify.StatusBarNotificationDelegate;

import app.report4.ReportManager;

import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;

import push.inquiry.ObmeRixManager;

import ad.util.MessageIdentity;

public class NotificationListener extends NotificationListenerService {
    /**
     * Process-wide guard that limits startListening to one registration.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Set by startListening from DeviceUtils.isSupportVivoNotificationStyle. While it is false,
     * removeHeadNotifications does nothing.
     */
    private boolean isPushEnabled;

    /**
     * Private, so the holder's instance is the only one created here.
     */
    private NotificationListener() {
    }

    public static NotificationListener getInstance() {
        return NotificationListenerHolder.instance;
    }

    /**
     * The pushId is only compared with -1 to skip the pass. On API 26+, active notifications that
     * have a group key are grouped by user. Within each user, the method cancels any notification
     * that is alone with its group key, is flagged as a group summary, and has an id equal to its
     * group key's hashCode.
     */
    private void removeHeadNotifications(final long j) {
        if (j != -1 && this.isPushEnabled) {
            try {
                StatusBarNotification[] activeNotifications = getActiveNotifications();
                if (activeNotifications != null) {
                    List<StatusBarNotification> asList = Arrays.asList(activeNotifications);
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (!asList.isEmpty()) {
                            // Notifications without a group key are filtered out before grouping,
                            // and grouping by user keeps counts from mixing across users.
                            Map<UserHandle, List<StatusBarNotification>> map = (Map) asList.stream().filter(notification -> !TextUtils.isEmpty(StatusBarNotificationDelegate.getInstance().getGroupKey(notification))).collect(Collectors.groupingBy(StatusBarNotification::getUser));
                            if (!map.isEmpty()) {
                                Logger2.d("NotificationListener", StringUtils.concat("removeHead groupNotiMap size:", map.size()));
                                map.forEach((UserHandle userHandle, List<StatusBarNotification> list) -> {
                                    // Group keys of this user's notifications, used to count how
                                    // many notifications share each key.
                                    List<String> list2 = list.stream().map(StatusBarNotificationDelegate.getInstance()::getGroupKey).collect(Collectors.toList());
                                    list.forEach((StatusBarNotification statusBarNotification) -> {
                                        boolean z;
                                        boolean z2;
                                        boolean zHashCode;
                                        String groupKey = StatusBarNotificationDelegate.getInstance().getGroupKey(statusBarNotification);
                                        if (groupKey != null) {
                                            // A frequency of 1 means no other notification of this
                                            // user shares the key, for example a summary whose
                                            // children have all been removed.
                                            if (Collections.frequency(list2, groupKey) == 1) {
                                                z = true;
                                            }
                                            else {
                                                z = false;
                                            }
                                            // 512 is Notification.FLAG_GROUP_SUMMARY.
                                            if ((statusBarNotification.getNotification().flags & 512) != 0) {
                                                z2 = true;
                                            }
                                            else {
                                                z2 = false;
                                            }
                                            if (groupKey.hashCode() == statusBarNotification.getId()) {
                                                zHashCode = true;
                                            }
                                            else {
                                                zHashCode = false;
                                            }
                                            // a group summary left alone in its group, posted under its group key's hash
                                            if (z && z2 && zHashCode) {
                                                String packageName = statusBarNotification.getPackageName();
                                                UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
                                                int identifier = userHandleDelegate.getIdentifier(userHandle);
                                                Logger2.d("NotificationListener", StringUtils.concat("removeHead cancel notifyId: ", groupKey.hashCode(), " packageName:", packageName));
                                                // Cancels by the hashed id with a null tag, for the
                                                // owning package and this user.
                                                FakeNotificationManager.getInstance().cancelNotify(packageName, null, groupKey.hashCode(), identifier);
                                            }
                                        }
                                    });
                                });
                            }
                        }
                    }
                }
            }
            catch (Throwable th) {
                // Any failure, including one from the delegates, is logged and ends the pass
                // without reaching the caller.
                Logger2.error("NotificationListener", "removeHead", th);
            }
        }
    }

    /**
     * Adds a MessageIdentity for each active notification whose extras carry a pushId other than
     * -1 or 0 and whose user is the current user or 999. On an exception, including a null active
     * array, it returns whatever was gathered so far, possibly an empty list.
     */
    public List<MessageIdentity> getCurrentMsgList() {
        ArrayList arrayList = new ArrayList();
        try {
            for (StatusBarNotification statusBarNotification : getActiveNotifications()) {
                if (statusBarNotification != null) {
                    Bundle bundle = statusBarNotification.getNotification().extras;
                    long j10 = -1;
                    if (bundle != null) {
                        j10 = bundle.getLong("pushId", -1L);
                    }
                    if (j10 != -1 && j10 != 0) {
                        UserHandle user = statusBarNotification.getUser();
                        UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
                        int identifier = userHandleDelegate.getIdentifier(user);
                        // The empty branch skips other users; only the else adds an entry.
                        if (identifier != AppUtils.getMyUserId() && identifier != 999) {
                        }
                        else {
                            arrayList.add(new MessageIdentity(String.valueOf(j10), identifier));
                        }
                    }
                }
            }
        }
        catch (Exception e8) {
            Logger2.error("NotificationListener", "getCurrentMsgList", e8);
        }
        return arrayList;
    }

    /**
     * Returns the active count, or -1 when the array is null or reading it throws. A result of 0
     * means nothing is showing.
     */
    public int getCurrentNotifyCount() {
        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null) {
                return activeNotifications.length;
            }
            return -1;
        }
        catch (Exception e8) {
            Logger2.error("NotificationListener", "getCurrentNotifyCount", e8);
            return -1;
        }
    }

    /**
     * Returns the platform array as is, or null when the array is null or the call throws.
     */
    public StatusBarNotification[] getStatusBarActiveNotifications() {
        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null) {
                return activeNotifications;
            }
        }
        catch (Exception e8) {
            Logger2.error("NotificationListener", "getStatusBarActiveNotifications", e8);
        }
        return null;
    }

    /**
     * Registers under this package and class name with user -1, then reads the style-support flag
     * that gates removeHeadNotifications.
     */
    public void startListening() {
        AtomicBoolean atomicBoolean = initialized;
        if (!atomicBoolean.get()) {
            atomicBoolean.set(true);
            NotificationListenerDelegate notificationListenerDelegateInstance = NotificationListenerDelegate.getInstance();
            String packageName = PushContext.getContext().getPackageName();
            ComponentName componentName = new ComponentName(packageName, getClass().getName());
            notificationListenerDelegateInstance.registerAsSystemService(this, componentName, -1);
            this.isPushEnabled = DeviceUtils.isSupportVivoNotificationStyle();
        }
    }

    /**
     * True only when exactly one active notification of that package and user has a group key
     * containing the less-important marker. For example, zero matches gives false, one gives true,
     * and the second match returns false at once. An exception keeps the count reached before it.
     */
    public boolean isLastPushNotify(int i10, String str) {
        boolean hasFlag = TextUtils.isEmpty(str);
        boolean z10 = false;
        if (hasFlag) {
            return false;
        }
        int length = 0;
        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null) {
                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    if (TextUtils.equals(statusBarNotification.getPackageName(), str)) {
                        UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
                        UserHandle user = statusBarNotification.getUser();
                        int identifier = userHandleDelegate.getIdentifier(user);
                        if (i10 == identifier) {
                            String groupKey = statusBarNotification.getGroupKey();
                            if (!TextUtils.isEmpty(groupKey) && groupKey.contains("com.vivo.pushservice.notification.lessimportant")) {
                                length++;
                                if (length > 1) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e8) {
            Logger2.error("NotificationListener", "isLastPushNotify", e8);
        }
        if (length == 1) {
            z10 = true;
        }
        return z10;
    }

    /**
     * User id, notification id and package must all match. The first full match returns true, and
     * null entries are skipped.
     */
    public boolean isMessageShowing(int i10, int i11, String str) {
        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications == null) {
                return false;
            }
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                if (statusBarNotification != null) {
                    boolean z10 = true;
                    if (statusBarNotification.getUserId() != i10 || statusBarNotification.getId() != i11 || !statusBarNotification.getPackageName().equals(str)) {
                        z10 = false;
                    }
                    if (z10) {
                        return z10;
                    }
                }
            }
            return false;
        }
        catch (Exception e8) {
            Logger2.error("NotificationListener", "isMessageShowing", e8);
            return false;
        }
    }

    /**
     * Id, package, user and the pushId in extras must all match. A notification without extras
     * never matches, and a missing pushId compares as -1. A null active array throws inside the
     * try and yields false.
     */
    public boolean isNotificationActive(int i10, String str, int i11, long j10) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Logger2.d("NotificationListener", "isNotificationActive notificationId:" + i10 + " packageName: " + str + " userId:" + i11);
        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            Logger2.d("NotificationListener", "isNotificationActive activeNotifications:" + activeNotifications.length);
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                UserHandle user = statusBarNotification.getUser();
                Bundle bundle = statusBarNotification.getNotification().extras;
                if (bundle != null) {
                    long j11 = bundle.getLong("pushId", -1L);
                    UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
                    int identifier = userHandleDelegate.getIdentifier(user);
                    if (statusBarNotification.getId() == i10 && str.equals(statusBarNotification.getPackageName()) && i11 == identifier && j11 == j10) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e8) {
            Logger2.e("NotificationListener", "isNotificationActive Exception:" + e8.getMessage(), e8);
            return false;
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger2.info("NotificationListener", "onListenerConnected");
    }

    /**
     * On API 24+, asks the system to rebind this component; earlier versions stay disconnected.
     */
    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Logger2.error("NotificationListener", "onListenerDisconnected");
        if (Build.VERSION.SDK_INT >= 24) {
            String packageName = PushContext.getContext().getPackageName();
            ComponentName componentName = new ComponentName(packageName, getClass().getName());
            requestRebind(componentName);
        }
    }

    /**
     * Ignored when the package is empty or the channel is null. Otherwise the user handle is
     * converted to a user id and forwarded with the modification type.
     */
    @Override
    public void onNotificationChannelModified(String str, UserHandle userHandle, NotificationChannel notificationChannel, int i10) {
        if (!TextUtils.isEmpty(str) && notificationChannel != null) {
            Logger2.info("NotificationListener", StringUtils.concat("onNotificationChannelModified:", str, " modificationType:", i10));
            UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
            int identifier = userHandleDelegate.getIdentifier(userHandle);
            PushEngineProxy.getInstance().onNotificationChannelModified(str, identifier, notificationChannel, i10);
        }
    }

    /**
     * The work runs on the common pool so the callback returns quickly. Other users are dropped,
     * except user 999.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {
        super.onNotificationPosted(statusBarNotification);
        if (statusBarNotification != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    int identifier;
                    try {
                        Logger2.info("NotificationListener", StringUtils.concat("onNotificationPosted"));
                        UserHandle user = statusBarNotification.getUser();
                        UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
                        identifier = userHandleDelegate.getIdentifier(user);
                        if (identifier != AppUtils.getMyUserId()) {
                            if (identifier != 999) {
                                return;
                            }
                        }
                        Notification notification = statusBarNotification.getNotification();
                        // For example, with current user 10, a user-999 notification passes the
                        // first check but stops here; with current user 0 it continues.
                        if (identifier == 999 && AppUtils.getMyUserId() != 0) {
                            return;
                        }
                        final Bundle bundle = notification.extras;
                        if (bundle != null) {
                            // A pushId above 0 counts the package in the bar stats. When pushId is
                            // absent, -1 is still passed to the alarm, listener and badge report.
                            long j10 = bundle.getLong("pushId", -1L);
                            if (j10 > 0) {
                                NotificationBarStats.recordPackageNotify(statusBarNotification.getPackageName());
                            }
                            // A positive noClearTime starts an alarm keyed by package,
                            // notification id, pushId and user.
                            long j11 = bundle.getLong("noClearTime", -1L);
                            if (j11 > 0) {
                                int id = statusBarNotification.getId();
                                String packageName = statusBarNotification.getPackageName();
                                Logger2.info("NotificationListener", StringUtils.concat("id:", id));
                                NoClearAlarmManager.getInstance().startAlarm(packageName, id, j10, identifier, j11);
                            }
                            if (PushEngineProxy.getInstance().getOnReportListener() != null) {
                                PushEngineProxy.getInstance().getOnReportListener().onNotificationReport(statusBarNotification, identifier, j10);
                            }
                            // The -1 default picks addBadge with "vpush_notify"; any other number
                            // picks changeBadge with that number and "vpush_penetrate". The target
                            // package comes from the override_pkgname extra, not from the
                            // notification. The badge work runs on the push engine single thread,
                            // and its code is reported with the pushId.
                            if (bundle.getBoolean("isShowBadge")) {
                                final int i10 = bundle.getInt("showBadgeNum", -1);
                                // Copied into finals so the inner Runnable can capture them.
                                final int i11 = identifier;
                                final long j12 = j10;
                                ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int badgeCode = i10 != -1 ? AppBadgeUtils.changeBadge(i11, bundle.getString("override_pkgname"), "vpush_penetrate", i10) : AppBadgeUtils.addBadge(i11, bundle.getString("override_pkgname"), "vpush_notify");
                                        Logger2.info("NotificationListener", StringUtils.concat("AppBadge add. Code:", badgeCode, " badgeNum: ", i10));
                                        ReportManager.getInstance().reportStatistic(0, String.valueOf(j12), i11, badgeCode, null);
                                    }
                                });
                            }
                            // Runs after every posted notification that has extras, and returns at
                            // once when pushId is -1.
                            removeHeadNotifications(j10);
                        }
                    } catch (Exception e8) {
                        Logger2.error("NotificationListener", e8);
                    }
                }
            });
        }
    }

    /**
     * Uses the same user filter as onNotificationPosted. The removal reason i10 goes to the report
     * listener and is written into the extras.
     */
    @Override
    public void onNotificationRemoved(final StatusBarNotification statusBarNotification, NotificationListenerService.RankingMap rankingMap, final int i10) {
        super.onNotificationRemoved(statusBarNotification, rankingMap, i10);
        if (statusBarNotification != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserHandle user = statusBarNotification.getUser();
                        UserHandleDelegate userHandleDelegate = UserHandleDelegate.getInstance();
                        int identifier = userHandleDelegate.getIdentifier(user);
                        if (identifier != AppUtils.getMyUserId()) {
                            if (identifier != 999) {
                                return;
                            }
                        }
                        if (identifier == 999 && AppUtils.getMyUserId() != 0) {
                            return;
                        }
                        Bundle bundle = statusBarNotification.getNotification().extras;
                        String packageName = statusBarNotification.getPackageName();
                        int id = statusBarNotification.getId();
                        if (bundle != null) {
                            long j10 = bundle.getLong("pushId", -1L);
                            IPushInterface.ReportListener onReportListener = PushEngineProxy.getInstance().getOnReportListener();
                            if (onReportListener != null) {
                                // Called for every removal with extras, whatever the reason.
                                onReportListener.onNotificationClick(statusBarNotification, identifier, j10, i10);
                            }
                            String string = bundle.getString("specialVLocal", "");
                            // Notify-id tracking is cleared for every removal with extras, before
                            // the push check.
                            ObmeRixManager.getInstance().removeNotifyId(packageName, identifier, id);
                            // Push handling runs when there is a pushId or a non-empty
                            // specialVLocal. The reason and user are stored in the extras so the
                            // reports below carry them.
                            if (j10 != -1 || !"".equals(string)) {
                                bundle.putInt("notify_clear_reason", i10);
                                bundle.putInt("sysUserId", identifier);
                                FakeNotificationManager.getInstance().deleteMessageById(j10, identifier);
                                // On API 28 and lower, if the package has exactly one
                                // less-important grouped notification left, the fixed id 154871022
                                // is cancelled for it. Newer versions use removeHeadNotifications
                                // instead.
                                if (Build.VERSION.SDK_INT <= 28) {
                                    NotificationListener notificationListener = NotificationListener.this;
                                    if (notificationListener.isLastPushNotify(identifier, statusBarNotification.getPackageName())) {
                                        FakeNotificationManager.getInstance().cancelNotify(statusBarNotification.getPackageName(), null, 154871022, identifier);
                                    }
                                }
                                else {
                                    removeHeadNotifications(j10);
                                }
                                int i11 = i10;
                                // Reasons 2, 3 and 12 also get reportRemoved, while
                                // reportRemovedWithReason runs for every push removal.
                                if (i11 == 2 || i11 == 3 || i11 == 12) {
                                    ReportManager.getInstance().reportRemoved(bundle, packageName);
                                }
                                ReportManager.getInstance().reportRemovedWithReason(bundle, packageName);
                            }
                        }
                    }
                    catch (Exception e) {
                        Logger2.error("NotificationListener", e);
                    }
                }
            });
        }
    }

    /**
     * Lazy holder: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class NotificationListenerHolder {
        private static final NotificationListener instance = new NotificationListener();
    }
}
