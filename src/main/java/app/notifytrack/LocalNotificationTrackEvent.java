/*
 * Base for local notification track events that uses server config to decide whether a report may
 * go out. getCheckResult runs four gates in turn: the global local-report switch, the package
 * blacklist, the package whitelist, and a bit test of the subclass report flag against a config
 * mask. Subclasses supply that flag. They can also use two helpers: a calendar package list lookup
 * and a search for one notification channel of an app.
 */
package app.notifytrack;

import android.app.NotificationChannel;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;

import app.push.DependencyManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地通知消息对象
 */
public abstract class LocalNotificationTrackEvent extends BaseNotificationTrackEvent {
    private static final String TAG = "BaseLocalNotificationTrackEvent";

    protected String packageName;

    public LocalNotificationTrackEvent(int eventType, int notifyType, Map<String, Object> messageParams) {
        super(eventType, notifyType, messageParams);
    }

    /**
     * 是否在黑名单列表，返回true就表示不能上报
     */
    private boolean isInBlackList(String packageName) {
        // An empty package is treated as not blacklisted; an unset or empty blacklist, or an
        // exception while reading it, also gives false, so only an explicit match blocks.
        if (TextUtils.isEmpty(packageName)) {
            Logger2.debug(TAG, "chechInBlackList pkgName isempty ");
            return false;
        }
        Set<String> blacklist = null;
        try {
            blacklist = DependencyManager.getInstance().getServerConfig().getReportLocalMsgAppBlackList();
            if (blacklist != null && blacklist.size() > 0) {
                return blacklist.contains(packageName);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "chechInBlackList error, " + e.getMessage());
        }
        Logger2.debug(TAG, "chechInBlackList is empty " + (blacklist == null));
        return false;
    }

    /**
     * 检查是否在允许名单列表，返回false就表示不能上报
     */
    private boolean isInWhiteList(String packageName) {
        // The defaults are the opposite of the blacklist: an empty package fails, but an unset or
        // empty whitelist, or a read error, lets every package through; with a list of {a, b},
        // package c returns false.
        if (TextUtils.isEmpty(packageName)) {
            Logger2.debug(TAG, "checkInWhilteList pkgName isempty ");
            return false;
        }
        Set<String> whitelist = null;
        try {
            whitelist = DependencyManager.getInstance().getServerConfig().getReportLocalAppWhiteList();
            if (whitelist != null && whitelist.size() > 0) {
                return whitelist.contains(packageName);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "checkInWhilteList error, " + e.getMessage());
        }
        Logger2.debug(TAG, "checkInWhilteList is empty " + (whitelist == null));
        return true;
    }

    /**
     * Bit test of the subclass flag against the configured mask; for example, mask 6 with flag 4
     * gives 4 and passes, while flag 1 gives 0 and blocks.
     */
    private boolean isLocalReportAllowed() {
        return (DependencyManager.getInstance().getServerConfig().getReportLocalMsgConfig() & getReportFlag()) != 0;
    }

    /**
     * Checks run in order and the first failure returns -1. Only 0 means report. The checks use
     * appPackage, not the packageName field.
     */
    @Override
    protected int getCheckResult() {
        //当前通知未开启本地通知的上报，则直接不需要上报
        if (!DependencyManager.getInstance().getServerConfig().isOpenLocalMsgReport()) {
            Logger2.debug(TAG, "chechInBlackList isOpenLocalMsgReport is close ");
            return -1;
        }
        //检查是否在黑名单
        if (isInBlackList(appPackage)) {
            Logger2.debug(TAG, "chechInBlackList mPackageName =" + appPackage);
            return -1;
        }
        //检查是否在白名单
        if (!isInWhiteList(appPackage)) {
            Logger2.debug(TAG, "checkInWhilteList not in white list mPackageName =" + appPackage);
            return -1;
        }

        // Unlike the list lookups, the config reads for the switch and for this mask are not
        // wrapped in try, so their exceptions reach the caller.
        if (!isLocalReportAllowed()) {
            Logger2.debug(TAG, "it is not allow report: " + getReportFlag());
            return -1;
        }
        return 0;
    }

    /**
     * 检查包名是否在日历上报名单中
     */
    protected boolean isInCalendarList(String packageName) {
        // Same defaults as the blacklist: an empty package, an unset or empty list, and read
        // errors all give false.
        if (TextUtils.isEmpty(packageName)) {
            Logger2.debug(TAG, "checkReportLocalAppWhiteListByCalendar pkgName isempty ");
            return false;
        }
        Set<String> pkgNames = null;
        try {
            pkgNames = DependencyManager.getInstance().getServerConfig().getReportLocalListByCalendar();
            if (pkgNames != null && pkgNames.size() > 0) {
                return pkgNames.contains(packageName);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "checkReportLocalAppWhiteListByCalendar error, " + e.getMessage());
        }
        Logger2.debug(TAG, "checkReportLocalAppWhiteListByCalendar is empty " + (pkgNames == null));
        return false;
    }

    /**
     * Bit mask value that isLocalReportAllowed tests against the server mask.
     */
    protected abstract int getReportFlag();

    /**
     * 获取应用的指定通知渠道
     */
    protected NotificationChannel getNotificationChannel(String appPackage, int userId, String channelId) {
        // Returns null when channelId is empty, when the app is unknown for this user, when it has
        // no channels, or when none has the id.
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        AppInfo apsInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appPackage, userId);
        if (apsInfo == null) {
            return null;
        }
        List<NotificationChannel> channels = PushInterfaceManager.getInstance().getNotificationChannelsForPackage(appPackage, apsInfo.getUid(), false);
        if (CollectionUtils.isEmpty(channels)) {
            return null;
        }
        for (NotificationChannel channel : channels) {
            // getId exists only from API 26, so on older releases no channel matches and null is
            // returned.
            if (Build.VERSION.SDK_INT >= 26 && channel != null && TextUtils.equals(channel.getId(), channelId)) {
                return channel;
            }
        }
        return null;
    }
}
