/*
 * Applies server-side per-app control rules to app notification channels on Android O and later.
 * It lowers a channel's importance to IMPORTANCE_LOW and/or moves the channel into a
 * "ChannelGroup_Operate" or "ChannelGroup_System" group through PushInterfaceManager, and it
 * reports each successful channel update to StatsReporter. Newly created channels arrive through
 * handleAddAppCreatedChannels, a single edited channel arrives through handleChannelChanged, and a
 * full config push goes through onAllConfigCall into handleAppChannels. Two flags read from
 * PushConfig2 in the constructor and again in onServerConfigChanged decide whether groups may be
 * forced and whether push channels are reported to the notification framework. The public handlers
 * are synchronized on the instance, so their channel updates do not interleave.
 */
package app.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;

import app.push.config.PushConfig2;
import notify.control.AppControlInfo;
import notify.control.ChannelControlInfo;
import app.push.DependencyManager;
import app.notification2.LocalControlConfig;
import app.report3.StatsReporter;
import app.util2.CollectionUtils;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelController {
    /**
     * refreshConfig writes these flags without taking the lock, while the synchronized handlers
     * read them; volatile makes a refresh visible to those handlers.
     */
    private volatile boolean disallowPushChannelNotify;
    private volatile boolean forceGroupOpen;
    private final PushConfig2 pushConfig;

    public NotificationChannelController(PushConfig2 pushConfig2) {
        this.pushConfig = pushConfig2;
        refreshConfig();
    }

    /**
     * With control info, the channels are changed only when the app is blocked; without it, they
     * are changed only when otherAppConfig exists and is open. If neither holds, nothing happens.
     * The list must be non-null whenever a branch runs, because it is iterated directly.
     */
    public synchronized void handleAddAppCreatedChannels(AppInfo appInfo, List<NotificationChannel> list, AppControlInfo appControlInfo, LocalControlConfig.OtherAppConfig otherAppConfig) {
        Logger2.debug("LocalNotificationChannelControl", "handleAddAppCreatedChannel");
        // NotificationChannel and its APIs exist only from API 26, so earlier releases return at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (appControlInfo != null) {
            if (appControlInfo.isBlocked()) {
                for (NotificationChannel notificationChannel2 : list) {
                    // channels with user-locked fields are left alone
                    if (PushInterfaceManager.getInstance().getUserLockedFields(notificationChannel2) != 0) {
                        continue;
                    }
                    handleChannelWithControl(appInfo, notificationChannel2, appControlInfo);
                }
            }
        } else if (otherAppConfig != null && otherAppConfig.isOpen()) {
            // As in the controlled branch, a channel with any user-locked field is left as the
            // user set it.
            for (NotificationChannel notificationChannel : list) {
                if (PushInterfaceManager.getInstance().getUserLockedFields(notificationChannel) != 0) {
                    continue;
                }
                handleChannelWithoutControl(appInfo, notificationChannel);
            }
        }
    }

    /**
     * Push channels are handled by notifyPushChannel whatever the control info says; every other
     * channel follows its per-channel rule. A null channel is ignored.
     */
    private void handleChannelWithControl(AppInfo appInfo, NotificationChannel channel, AppControlInfo appControlInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            if (isVpushChannel(channel.getId())) {
                notifyPushChannel(channel, channel.getId(), appInfo);
            } else {
                setAppControlChannel(appInfo, channel, appControlInfo);
            }
        }
    }

    /**
     * With no per-app rule, every non-push channel is lowered to IMPORTANCE_LOW (and put in the
     * operate group when forcing is on).
     */
    private void handleChannelWithoutControl(AppInfo appInfo, NotificationChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            if (isVpushChannel(channel.getId())) {
                notifyPushChannel(channel, channel.getId(), appInfo);
            } else {
                applyChannelImportance(appInfo, channel, true);
            }
        }
    }

    /**
     * Single-channel form of handleAddAppCreatedChannels with the same branch choice. Unlike that
     * method, it does not skip channels that have user-locked fields.
     */
    public synchronized void handleChannelChanged(AppInfo appInfo, NotificationChannel channel, AppControlInfo appControlInfo, LocalControlConfig.OtherAppConfig otherAppConfig) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (appControlInfo != null) {
            if (appControlInfo.isBlocked()) {
                handleChannelWithControl(appInfo, channel, appControlInfo);
            }
        } else if (otherAppConfig != null && otherAppConfig.isOpen()) {
            handleChannelWithoutControl(appInfo, channel);
        }
    }

    /**
     * Runs only for push channels and only when the core settings support force grouping. The two
     * steps are independent: the framework notice depends on disallowPushChannelNotify, and the
     * grouping applies only to the one channel id compared below and only while forceGroupOpen is
     * set.
     */
    private void notifyPushChannel(NotificationChannel channel, String channelId, AppInfo appInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isVpushChannel(channelId) && DependencyManager.getInstance().getCoreSettings().isForceGroupSupported()) {
            if (disallowPushChannelNotify) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("channelId", new String[]{channelId});
                bundle.putInt("uid", appInfo.getUid());
                bundle.putString("pkg", appInfo.getPkgName());
                // The framework call's result is only logged; a failure does not stop the grouping
                // step below.
                boolean flag = PushInterfaceManager.getInstance().callNotificationFrameCustomizeInterface(104, bundle);
                Logger2.debug("LocalNotificationChannelControl", "handle pushChannel isSuccess:" + flag);
            }
            if (forceGroupOpen && "vivo_push_channel".equals(channelId)) {
                // The group must be created before setGroup and the update; if creation fails, the
                // channel object is left unchanged. The report (1, -1, -1) records a group change
                // with no change to importance.
                if (PushInterfaceManager.getInstance().createNotificationChannelGroupForPackage(appInfo.getPkgName(), appInfo.getUid(), 0)) {
                    Logger2.info("LocalNotificationChannelControl", "create group success");
                    channel.setGroup("ChannelGroup_Operate");
                    if (PushInterfaceManager.getInstance().updateNotificationChannelForPackage(appInfo.getPkgName(), appInfo.getUid(), channel)) {
                        int userId = PushInterfaceManager.getInstance().getUserId(appInfo.getUid());
                        StatsReporter.getInstance().reportForceGroup(appInfo.getPkgName(), userId, channelId, 1, -1, -1);
                        return;
                    }
                    Logger2.warn("LocalNotificationChannelControl", "update channel fail");
                    return;
                }
                Logger2.warn("LocalNotificationChannelControl", "create group fail");
            }
        }
    }

    /**
     * A null or empty push-channel list makes every id count as a non-push channel.
     */
    private boolean isVpushChannel(String channelId) {
        if (CollectionUtils.isEmpty(PushInterfaceManager.getInstance().getVpushChannelList())) {
            return false;
        }
        return PushInterfaceManager.getInstance().getVpushChannelList().contains(channelId);
    }

    /**
     * No rule for the channel means it is lowered. A system-group rule moves it into the system
     * group and leaves its importance alone. An operate-group rule lowers it. A rule that is
     * neither leaves the channel untouched.
     */
    private void setAppControlChannel(AppInfo appInfo, NotificationChannel channel, AppControlInfo appControlInfo) {
        Logger2.debug("LocalNotificationChannelControl", "setAppControlChannel:" + appInfo.getPkgName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelControlInfo channelControlInfo = appControlInfo.getChannel(channel.getId());
            if (channelControlInfo == null) {
                applyChannelImportance(appInfo, channel, true);
            } else if (channelControlInfo.isSystemGroup()) {
                applySystemGroup(appInfo, channel);
            } else if (channelControlInfo.isOperateGroup()) {
                applyChannelImportance(appInfo, channel, true);
            }
        }
    }

    /**
     * z decides whether importance may be lowered; grouping depends only on the force-group flags.
     * Example: importance 4 (HIGH), z true, forcing off gives originImportance 4, the channel set
     * to 2 (LOW), an update, and the report (pkg, user, id, 0, 4, 2). With z false and the group
     * created, the report is (..., 1, -1, -1). With z false and no group created, nothing is
     * written.
     */
    private void applyChannelImportance(AppInfo appInfo, NotificationChannel notificationChannel, boolean z) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = notificationChannel.getId();
            boolean needUpdate = true;
            int createGroup = 0;
            // Type argument 0 goes with the "ChannelGroup_Operate" name here; applySystemGroup
            // passes 1 with "ChannelGroup_System".
            if (forceGroupOpen && DependencyManager.getInstance().getCoreSettings().isForceGroupSupported()) {
                if (PushInterfaceManager.getInstance().createNotificationChannelGroupForPackage(appInfo.getPkgName(), appInfo.getUid(), 0)) {
                    Logger2.info("LocalNotificationChannelControl", "create group success");
                    notificationChannel.setGroup("ChannelGroup_Operate");
                    createGroup = 1;
                } else {
                    Logger2.warn("LocalNotificationChannelControl", "create group fail");
                }
            }
            // IMPORTANCE_LOW doubles as the marker for "importance not changed", which is what the
            // later comparison tests.
            int originImportance;
            if (z && notificationChannel.getImportance() > NotificationManager.IMPORTANCE_LOW) {
                originImportance = notificationChannel.getImportance();
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            } else {
                // nothing lowered: only update when the group was changed
                originImportance = NotificationManager.IMPORTANCE_LOW;
                needUpdate = createGroup != 0;
            }
            if (needUpdate) {
                if (PushInterfaceManager.getInstance().updateNotificationChannelForPackage(appInfo.getPkgName(), appInfo.getUid(), notificationChannel)) {
                    int userId = PushInterfaceManager.getInstance().getUserId(appInfo.getUid());
                    // -1, -1 is reported in place of the old and new importance when only the
                    // group changed.
                    if (originImportance != NotificationManager.IMPORTANCE_LOW) {
                        StatsReporter.getInstance().reportForceGroup(appInfo.getPkgName(), userId, id, createGroup, originImportance, NotificationManager.IMPORTANCE_LOW);
                    } else {
                        StatsReporter.getInstance().reportForceGroup(appInfo.getPkgName(), userId, id, createGroup, -1, -1);
                    }
                } else {
                    Logger2.warn("LocalNotificationChannelControl", "update channel fail");
                }
            }
        }
    }

    /**
     * Moves a channel into the system group without touching its importance. It does nothing
     * unless forcing is on and supported.
     */
    private void applySystemGroup(AppInfo appInfo, NotificationChannel notificationChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && forceGroupOpen && DependencyManager.getInstance().getCoreSettings().isForceGroupSupported()) {
            String id = notificationChannel.getId();
            if (PushInterfaceManager.getInstance().createNotificationChannelGroupForPackage(appInfo.getPkgName(), appInfo.getUid(), 1)) {
                Logger2.info("LocalNotificationChannelControl", "create group success");
                notificationChannel.setGroup("ChannelGroup_System");
                if (PushInterfaceManager.getInstance().updateNotificationChannelForPackage(appInfo.getPkgName(), appInfo.getUid(), notificationChannel)) {
                    int userId = PushInterfaceManager.getInstance().getUserId(appInfo.getUid());
                    StatsReporter.getInstance().reportForceGroup(appInfo.getPkgName(), userId, id, 1, -1, -1);
                    return;
                }
                Logger2.warn("LocalNotificationChannelControl", "update channel fail");
                return;
            }
            Logger2.warn("LocalNotificationChannelControl", "create group fail");
        }
    }

    /**
     * A null or empty list does nothing. This method is not synchronized itself; each
     * handleAppChannels call takes the lock separately.
     */
    public void onAllConfigCall(List<AppControlInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            Logger2.debug("LocalNotificationChannelControl", "onAllConfigCall appControlInfoList size:" + list.size());
            for (AppControlInfo appControlInfo : list) {
                // A null AppInfo, for example when the package is not found for that user, is
                // skipped.
                AppInfo currentAppInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appControlInfo.getPackageName(), PushInterfaceManager.getInstance().getMyUserId());
                if (currentAppInfo != null) {
                    handleAppChannels(appControlInfo, currentAppInfo);
                }
                if (PushInterfaceManager.getInstance().getMyUserId() == 0) {
                    // the owner user also handles the apps of user 999
                    AppInfo currentAppInfo2 = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appControlInfo.getPackageName(), 999);
                    if (currentAppInfo2 != null) {
                        handleAppChannels(appControlInfo, currentAppInfo2);
                    }
                }
            }
        }
    }

    /**
     * Re-sorts a blocked push app's channels that already sit in one of the two groups; push
     * channels and channels in other groups are not touched. The type-1 list is matched against
     * channel ids. With that list empty, every system-group channel goes back through
     * applyChannelImportance with z false, which regroups it into the operate group only when
     * forcing succeeds. Example: list [a], operate channels a and b, system channel c: a moves to
     * the system group, c is regrouped, and b stays.
     */
    public synchronized void handleAppChannels(AppControlInfo appControlInfo, AppInfo appInfo) {
        int mySdkVersion = Build.VERSION.SDK_INT;
        if (mySdkVersion < Build.VERSION_CODES.O) {
            return;
        }
        if (appInfo == null || !appInfo.isPush()) {
            Logger2.warn("LocalNotificationChannelControl", "appInfo get error:" + appInfo);
            return;
        }
        if (!appControlInfo.isBlocked()) {
            return;
        }
        List<String> whiteChannels = appControlInfo.getPackageNamesByType(1);
        String packageName = appControlInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<NotificationChannel> notificationChannelList = PushInterfaceManager.getInstance().getNotificationChannelsForPackage(packageName, appInfo.getUid(), false);
        if (CollectionUtils.isEmpty(notificationChannelList)) {
            return;
        }
        ArrayList<NotificationChannel> systemChannels = new ArrayList<>();
        ArrayList<NotificationChannel> operateChannels = new ArrayList<>();
        for (NotificationChannel notificationChannel : notificationChannelList) {
            // Push channels are left out here, so this path never regroups them.
            if (notificationChannel != null && !isVpushChannel(notificationChannel.getId())) {
                if ("ChannelGroup_Operate".equals(notificationChannel.getGroup())) {
                    operateChannels.add(notificationChannel);
                } else if ("ChannelGroup_System".equals(notificationChannel.getGroup())) {
                    systemChannels.add(notificationChannel);
                }
            }
        }
        if (CollectionUtils.isEmpty(whiteChannels)) {
            if (!CollectionUtils.isEmpty(systemChannels)) {
                for (NotificationChannel notificationChannel2 : systemChannels) {
                    applyChannelImportance(appInfo, notificationChannel2, false);
                }
            }
        } else {
            ArrayList<NotificationChannel> disableChannels = new ArrayList<>();
            ArrayList<NotificationChannel> groupChannels = new ArrayList<>();
            for (NotificationChannel notificationChannel3 : operateChannels) {
                if (whiteChannels.contains(notificationChannel3.getId())) {
                    groupChannels.add(notificationChannel3);
                }
            }
            for (NotificationChannel notificationChannel4 : systemChannels) {
                if (!whiteChannels.contains(notificationChannel4.getId())) {
                    disableChannels.add(notificationChannel4);
                }
            }
            if (!CollectionUtils.isEmpty(groupChannels)) {
                for (NotificationChannel notificationChannel5 : groupChannels) {
                    applySystemGroup(appInfo, notificationChannel5);
                }
            }
            if (!CollectionUtils.isEmpty(disableChannels)) {
                for (NotificationChannel notificationChannel6 : disableChannels) {
                    applyChannelImportance(appInfo, notificationChannel6, false);
                }
            }
        }
    }

    /**
     * New flag values affect only later handler calls; channels changed earlier are not revisited
     * here.
     */
    public void onServerConfigChanged() {
        Logger2.debug("LocalNotificationChannelControl", "onServerConfigChanged");
        refreshConfig();
    }

    private void refreshConfig() {
        this.forceGroupOpen = this.pushConfig.isChannelForceGroupOpen();
        this.disallowPushChannelNotify = this.pushConfig.isDisAllowUsePushChannelSendNotify();
    }
}
