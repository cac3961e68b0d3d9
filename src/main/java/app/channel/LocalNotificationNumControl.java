/*
 * Counts posted notifications per package, user id and channel type for the current day, and asks
 * the notification framework to block an app's channels once a count reaches the caller's limit.
 * Counts are held in a concurrent map that the constructor fills from the database.
 * onNotificationPosted holds the lock while it resets counts on a date change, increments the
 * count, and, at or past the limit, calls notifyDisallowed. notifyDisallowed builds a Bundle of
 * channel ids, the channel group and group whitelist ids, and sends it through framework interface
 * code 102. Only a successful block stores the time range, writes the whole map back and reports
 * with status 0; a failed block reports -1 and saves nothing.
 */
package app.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.crypto.UserHandleDelegate;
import app.notification.db.LocalNotificationDbOperatorImpl;
import app.push.DependencyManager;
import app.push.cache.LocalConfigCache;
import app.report3.StatsReporter;
import app.util2.CollectionUtils;
import app.util2.DateUtils2;
import app.util2.Logger2;
import notify.control.AppControlInfo;
import notify.control.ChannelTypeIdentity;
import notify.control.NumEntry;

public class LocalNotificationNumControl {

    /**
     * Guards currentDate and the reset, increment and block sequence. The map alone is concurrent,
     * but the get-then-put increment needs this lock so that two posts for one key cannot both
     * read the same count.
     */
    private final Object lock = new Object();
    /**
     * Day string from DateUtils2. It is null until loadCountMap finds stored counts, so with an
     * empty database the first post always takes the reset branch.
     */
    private String currentDate;
    //用于记录本地通知的计数，key为包名、userId、频道类型
    private final Map<ChannelTypeIdentity, NumEntry> countMap = new ConcurrentHashMap<>();

    public LocalNotificationNumControl() {
        // Reads the database synchronously on the constructing thread.
        loadCountMap();
    }

    /**
     * 筛选符合条件的通知频道
     */
    private List<String> getMatchingChannelIds(ChannelTypeIdentity channelTypeIdentity, List<NotificationChannel> notificationChannelList) {
        List<String> matchingChannels = new ArrayList<>();
        // With no control info for the package the result is empty. Type 1 keeps channels whose id
        // is in the info's type-1 list, type 0 keeps the rest, and any other type keeps none.
        // Example: list [a], channels a and b gives [a] for type 1 and [b] for type 0.
        AppControlInfo appControlInfo = LocalConfigCache.getInstance().getAppControlInfo(channelTypeIdentity.getPackageName());
        if (appControlInfo != null) {
            List<String> channelIds = appControlInfo.getPackageNamesByType(1);
            for (NotificationChannel notificationChannel : notificationChannelList) {
                // NotificationChannel getters need API 26, so below that nothing is ever added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (channelTypeIdentity.getChannelType() == 1) {
                        if (channelIds.contains(notificationChannel.getId())) {
                            matchingChannels.add(notificationChannel.getId());
                        }
                    } else if (channelTypeIdentity.getChannelType() == 0) {
                        if (!channelIds.contains(notificationChannel.getId())) {
                            matchingChannels.add(notificationChannel.getId());
                        }
                    }
                }
            }
        }
        return matchingChannels;
    }

    /**
     * 获取与 groupId 相同的所有通知频道
     */
    private List<NotificationChannel> getChannelsInGroup(List<NotificationChannel> allChannels, String groupId) {
        List<NotificationChannel> groupChannels = new ArrayList<>();
        for (NotificationChannel channel : allChannels) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // groupId is the receiver of equals, so channels with a null group are skipped
                // rather than throwing; groupId itself must be non-null, which the caller checks.
                if (groupId.equals(channel.getGroup())) {
                    groupChannels.add(channel);
                }
            }
        }
        return groupChannels;
    }

    /**
     * 过滤掉指定ID的通知频道
     */
    private List<NotificationChannel> excludeChannels(List<NotificationChannel> allChannels, List<String> excludeChannelIds) {
        List<NotificationChannel> excludedChannels = new ArrayList<>();
        for (NotificationChannel channel : allChannels) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Null entries are dropped along with the excluded ids.
                if (channel != null && !excludeChannelIds.contains(channel.getId())) {
                    excludedChannels.add(channel);
                }
            }
        }
        return excludedChannels;
    }

    private ChannelTypeIdentity buildNotificationKey(StatusBarNotification statusBarNotification, int channelType) {
        // Below API 26 there is no key, and onNotificationPosted stops on null, so nothing is
        // counted on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return null;
        }
        
        String packageName = statusBarNotification.getPackageName();
        // The user id comes from the notification's UserHandle, so the same package under two
        // users has separate counts.
        int userId = UserHandleDelegate.getInstance().getIdentifier(statusBarNotification.getUser());
        return new ChannelTypeIdentity(packageName, userId, channelType);
    }

    /**
     * 根据类型获取通知分组
     */
    private NotificationChannelGroup getSystemChannelGroup(int type, String packageName, int uid) {
        // Type 0 maps to the operate group and type 1 to the system group. Other types get null,
        // so notifyDisallowed then depends on matching channels alone.
        if (type == 0) {
            return PushInterfaceManager.getInstance().getNotificationChannelGroup("ChannelGroup_Operate", packageName, uid);
        } else if (type == 1) {
            return PushInterfaceManager.getInstance().getNotificationChannelGroup("ChannelGroup_System", packageName, uid);
        }
        return null;
    }

    /**
     * 加载countMap
     */
    private void loadCountMap() {
        Map<ChannelTypeIdentity, NumEntry> initData = LocalNotificationDbOperatorImpl.getInstance().queryNotificationShowCounts();
        // currentDate is set only when stored data exists, which means the loaded counts are taken
        // to belong to today.
        if (!CollectionUtils.isEmptyMap(initData)) {
            countMap.putAll(initData);
            currentDate = DateUtils2.getCurrentDate();
        }
        Logger2.debug("LocalNotificationNumControl", "init mLocalNotificationCountMap size:" + countMap);
    }

    private void saveCountMap() {
        // An empty map is not written. A HashMap copy is passed, so the write works on a snapshot
        // while the live map keeps changing.
        if (!CollectionUtils.isEmptyMap(countMap)) {
            Logger2.debug("LocalNotificationNumControl", "saveToDb size:" + countMap.size());
            LocalNotificationDbOperatorImpl.getInstance().saveNotificationShowCounts(new HashMap<>(countMap));
        }
    }

    /**
     * Vivo PUSH 禁止App发送通知回调
     *
     * @param channelTypeIdentity 包名、userId及频道类型
     * @param startTime           频次超限控制通知的开始时间
     * @param endTime             频次超限控制通知的结束时间
     */
    public boolean notifyDisallowed(ChannelTypeIdentity channelTypeIdentity, long startTime, long endTime) {
        // 设置禁止通知类型频道ID
        // 设置禁止通知类型分组ID
        // 设置所在分组下的白名单通知频道ID
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(channelTypeIdentity.getPackageName(), channelTypeIdentity.getUserId());
        // Only apps whose AppInfo reports isPush are blocked; otherwise the framework is not
        // called and false is returned.
        if (appInfo != null && appInfo.isPush()) {
            List<NotificationChannel> systemChannels = PushInterfaceManager.getInstance().getNotificationChannelsForPackage(channelTypeIdentity.getPackageName(), appInfo.getUid(), false);
            if (CollectionUtils.isEmpty(systemChannels)) {
                return false;
            }
            //去掉vpush频道
            List<String> excludeChannelIds = PushInterfaceManager.getInstance().getVpushChannelList();
            // Removing these ids first keeps them out of the channelId list, the group channel
            // list and the whitelist.
            List<NotificationChannel> channels = excludeChannels(systemChannels, excludeChannelIds);
            if (CollectionUtils.isEmpty(channels)) {
                return false;
            }

            //判断是否存在符合条件的频道
            List<String> matchingChannels = getMatchingChannelIds(channelTypeIdentity, channels);
            //获取通知分组
            NotificationChannelGroup systemGroup = getSystemChannelGroup(channelTypeIdentity.getChannelType(), channelTypeIdentity.getPackageName(), appInfo.getUid());
            // The framework is called only when at least one matching channel or a group exists.
            if (!CollectionUtils.isEmpty(matchingChannels) || systemGroup != null) {
                Bundle bundle = new Bundle();
                if (!CollectionUtils.isEmpty(matchingChannels)) {
                    bundle.putStringArray("channelId", matchingChannels.toArray(new String[0]));
                }
                //通知频道分组
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (systemGroup != null && systemGroup.getId() != null) {
                        bundle.putParcelable("group", systemGroup);
                        // Group membership is checked against the filtered list, so excluded
                        // channels never become whitelist entries.
                        List<NotificationChannel> groupChannels = getChannelsInGroup(channels, systemGroup.getId());
                        Logger2.debug("LocalNotificationNumControl", "groupChannels size:" + groupChannels.size());
                        if (!CollectionUtils.isEmpty(groupChannels)) {
                            //组内白名单频道
                            List<String> groupWhiteListChannel = new ArrayList<>();
                            for (NotificationChannel groupChannel : groupChannels) {
                                // Whitelist = group channels that are not in the block list.
                                // Example: group holds a and b, matching is [a], so the whitelist
                                // is [b].
                                if (!matchingChannels.contains(groupChannel.getId())) {
                                    groupWhiteListChannel.add(groupChannel.getId());
                                }
                            }
                            if (!CollectionUtils.isEmpty(groupWhiteListChannel)) {
                                Logger2.debug("LocalNotificationNumControl", "groupWhiteListChannel:" + groupWhiteListChannel);
                                bundle.putStringArray("whiteListChannelId", groupWhiteListChannel.toArray(new String[0]));
                            }
                        }
                    }
                }
                // uid, pkg and the time window are always present; channelId, group and
                // whiteListChannelId appear only when found.
                bundle.putInt("uid", appInfo.getUid());
                bundle.putString("pkg", channelTypeIdentity.getPackageName());
                bundle.putLong("startTime", startTime);
                bundle.putLong("endTime", endTime);

                Logger2.debug("LocalNotificationNumControl", "disAllowNotificationSendNotify bundle:" + bundle);
                // The framework call's boolean is the method's result, and it decides whether the
                // caller records the block.
                boolean isSuccess = PushInterfaceManager.getInstance().callNotificationFrameCustomizeInterface(102, bundle);
                Logger2.debug("LocalNotificationNumControl", "isSuccess:" + isSuccess);
                return isSuccess;
            }
        }
        return false;
    }

    public void onNotificationPosted(StatusBarNotification sbn, int channelType, int maxLocalNotifyNumTimes) {
        // The feature flag check comes before anything else, so when it is off nothing is counted
        // or reset.
        if (!DependencyManager.getInstance().getCoreSettings().isFrameworkSupportLocalNotificationControl()) {
            return;
        }
        Notification notification = sbn.getNotification();
        // Group summaries are skipped, so one grouped batch counts only its individual
        // notifications.
        if (notification.isGroupSummary()) {
            return;
        }
        Logger2.debug("LocalNotificationNumControl", "channelType: " + channelType + ", maxNum: " + maxLocalNotifyNumTimes);
        
        ChannelTypeIdentity channelTypeIdentity = buildNotificationKey(sbn, channelType);
        if (channelTypeIdentity == null) {
            return;
        }
        synchronized (lock) {
            // 检查是否需要刷新计数
            if (currentDate == null || !TextUtils.equals(DateUtils2.getCurrentDate(), currentDate)) {
                currentDate = DateUtils2.getCurrentDate();
                countMap.clear();
                LocalNotificationDbOperatorImpl.getInstance().deleteOldNotificationShowCounts();
            }
            // 更新计数
            NumEntry numEntry;
            // A key not yet in the map starts at 1.
            int num = 1;
            if (countMap.get(channelTypeIdentity) == null) {
                numEntry = new NumEntry();
                numEntry.setNum(1);
                countMap.put(channelTypeIdentity, numEntry);
            } else {
                numEntry = countMap.get(channelTypeIdentity);
                // The stored NumEntry is changed in place; the put that follows stores the same
                // object again.
                num = numEntry.getNum() + 1;
                numEntry.setNum(num);
                countMap.put(channelTypeIdentity, numEntry);
            }

            Logger2.debug("LocalNotificationNumControl", "onNotificationPosted: " + channelTypeIdentity + ", num: " + num);

            // 检查是否超过限制
            if (num >= maxLocalNotifyNumTimes) {

                //当前时间
                long startTime = System.currentTimeMillis();
                //当天结束时间
                long endTime = DateUtils2.getEndTimeOfDay(DateUtils2.getCurrentDate());

                // The window runs from now to DateUtils2's end of the current day. Because the
                // check is >=, every post at or past the limit asks again. Example: with a limit
                // of 3, the third, fourth and later posts each call notifyDisallowed; with a limit
                // of 0 or 1 the first post does.
                if (notifyDisallowed(channelTypeIdentity, startTime, endTime)) {
                    // The window is kept on the entry, and the map is saved only on this success
                    // path.
                    numEntry.setTimeRange(startTime, endTime);
                    countMap.put(channelTypeIdentity, numEntry);
                    saveCountMap();
                    // 上报
                    StatsReporter.getInstance().reportTimeStats(channelTypeIdentity.getPackageName(), channelTypeIdentity.getUserId(), channelTypeIdentity.getChannelType(), num, startTime, endTime, 0);
                } else {
                    // On failure the count stays in memory only and the stat is reported with
                    // status -1.
                    Logger2.debug("LocalNotificationNumControl", "disAllowNotificationSendNotify failed");
                    StatsReporter.getInstance().reportTimeStats(channelTypeIdentity.getPackageName(), channelTypeIdentity.getUserId(), channelTypeIdentity.getChannelType(), num, startTime, endTime, -1);
                }
            }
        }
    }

}
