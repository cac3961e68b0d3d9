/*
 * Facade over the push engine that carries out IPushInterface calls, package and hidden-state
 * change callbacks, and user/package queries. Most calls are handed to other singletons: app info
 * lookups give the app uid used for notification channel queries, device flags answer the
 * capability checks, and the push interface manager takes reports and engine control. Shared state
 * is a singleton instance, two static listener lists each locked on itself, a report listener
 * guarded by the class lock, and one separated-app listener. Notifications are shown on a single
 * push-engine thread, while undo and notify-switch work runs on the common pool and reports back
 * through result listeners.
 */
package com.vivo.pushservice.core.internal;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.UserPackageManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;
import com.vivo.pushcommon.util.reflect.UserHandleDelegate;
import com.vivo.pushservice.core.notification.FakeNotificationManager;
import com.vivo.pushservice.core.notification.FakeNotifyChannelManager;
import com.vivo.pushservice.core.notification.LiveNotificationManager;
import com.vivo.pushservice.core.notification.NotificationListener;
import com.vivo.pushservice.utils.receivers.NotifySwitchReceiver;

import app.alarm.NoClearAlarmManager;
import app.badge.AppBadgeUtils;
import vivo.boost.VivoBoostFramework;
import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;
import push.dialog.PushDialog;
import app.engine.PushEngineCoreManager;
import report.ErrorReportInfo;
import app.message.ExceptionMsgReporter;
import push.flow.PushEngineFlowMeter;
import app.flowanalysis.FlowAnalysisManager;
import app.info.AppInfoManager;
import push.inquiry.ObmeRixManager;
import ad.util.MessageIdentity;
import app.model.FlowDataItem;
import app.mivavel.MivaVelManager;
import app.notification.NotificationChannelDelegate;
import app.notification.NotificationManagerDelegate;
import app.packagechange2.PackageChangeMonitor;
import app.pendingintent.PendingIntentDelegate;
import app.platform.MessageUtil;
import app.report4.ReportManager;
import flags.NotificationFlags;
import app.source.AppSourceManager;
import app.notify.StatusBarNotificationDelegate;
import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.stream.Collectors;

/**
 * Gets package and hidden-state events from PackageChangeMonitor only after
 * registerSeparatedAppEventListener adds this instance, and stops getting them after
 * unregisterSeparatedAppEventListener removes it.
 */
public class PushEngineProxy implements IPushInterface, UserPackageManager, PackageChangeMonitor.PackageChangeListener, PackageChangeMonitor.HiddenChangeListener {
    private static final String TAG = "PushEngineProxy";
    private static volatile PushEngineProxy sPushEngineProxy = null;
    /**
     * Static and shared by every caller; each read and write synchronizes on the list itself.
     * onPushStateChangedListener iterates it while holding that lock, so a callback must not
     * register or unregister on the same thread, because that would change the ArrayList during
     * iteration.
     */
    private static final List<PushStateChangeListener> sOnPushStateChangedListenerList = new ArrayList();
    /**
     * Locked on itself in the same way as the state listener list, and iterated under that lock by
     * onAppPushConfigChangedListener, so callbacks must not change it while they run.
     */
    private static final List<AppPushConfigChangeListener> sOnPushConfigChangedListenerList = new ArrayList();
    /**
     * Holds eight channel ids, filled once in the static initializer: six numbered ids plus two
     * fixed ids. getVpushChannelList returns this same list object, so a caller that changes it
     * changes it for everyone.
     */
    private static final List<String> sAllPushChannelList = new ArrayList();
    /**
     * Operate subset: numbered ids 0, 4 and 6 plus one fixed id. Together with sSystemChannelList
     * it splits sAllPushChannelList into two parts that do not overlap.
     */
    private static final List<String> sOperateChannelList = new ArrayList();
    /**
     * System subset: numbered ids 1, 2 and 7 plus the GENERAL id. No id appears in both this list
     * and sOperateChannelList.
     */
    private static final List<String> sSystemChannelList = new ArrayList();
    /**
     * Computed once, when getInstance first creates the singleton, by asking the notification
     * delegate about the system UI package for the current user. isSupportOpenAppNotifySwitch
     * returns this cached value, so later changes are not seen until the process restarts.
     */
    private final boolean isSupportOpenAppNotifySwitch = NotificationManagerDelegate.getInstance().openNotify("com.android.systemui", AppUtils.getMyUserId());
    /**
     * Read and written only inside blocks that synchronize on PushEngineProxy.class, in
     * getOnReportListener and registerReportListener.
     */
    private ReportListener mOnReportListener;
    /**
     * Not locked or volatile. It is set and cleared by the register and unregister methods and
     * read by onPackageChange and onHiddenChange, which do nothing while it is null.
     */
    private SeparatedAppEventListener mOnSeparatedAppEventListener;

    static {
        // Each numbered id is the prefix joined with a number, so 0 gives the prefix followed by
        // 0. Numbers 3 and 5 are never added, so no list here contains those ids.
        sAllPushChannelList.add(StringUtils.concat("VPushChannel_", 0));
        sAllPushChannelList.add(StringUtils.concat("VPushChannel_", 1));
        sAllPushChannelList.add(StringUtils.concat("VPushChannel_", 2));
        sAllPushChannelList.add(StringUtils.concat("VPushChannel_", 4));
        sAllPushChannelList.add(StringUtils.concat("VPushChannel_", 6));
        sAllPushChannelList.add(StringUtils.concat("VPushChannel_", 7));
        sAllPushChannelList.add("vivo_push_channel");
        sAllPushChannelList.add("GENERAL");
        sOperateChannelList.add(StringUtils.concat("VPushChannel_", 0));
        sOperateChannelList.add(StringUtils.concat("VPushChannel_", 4));
        sOperateChannelList.add(StringUtils.concat("VPushChannel_", 6));
        sOperateChannelList.add("vivo_push_channel");
        sSystemChannelList.add(StringUtils.concat("VPushChannel_", 1));
        sSystemChannelList.add(StringUtils.concat("VPushChannel_", 2));
        sSystemChannelList.add(StringUtils.concat("VPushChannel_", 7));
        sSystemChannelList.add("GENERAL");
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PushEngineProxy() {
    }

    /**
     * Double-checked locking: the outer null check avoids taking the class lock once the instance
     * exists, and the volatile field lets other threads see the fully built instance.
     */
    public static PushEngineProxy getInstance() {
        if (sPushEngineProxy == null) {
            synchronized (PushEngineProxy.class) {
                if (sPushEngineProxy == null) {
                    sPushEngineProxy = new PushEngineProxy();
                }
            }
        }
        return sPushEngineProxy;
    }

    @Override
    public int addCornerMarker(String identify, IPushInterface.AppIdentity appIdentity, int badge) {
        String badgeType = null;
        if (badge == 1) {
            badgeType = "vpush_notify";
        } else if (badge == 2) {
            badgeType = "vpush_penetrate";
        }
        return AppBadgeUtils.addBadge(appIdentity.getUserId(), appIdentity.getPackageName(), badgeType);
    }

    @Override
    public boolean areNotificationsEnabledForPackage(String pkg, int uid) {
        return NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, uid);
    }

    /**
     * A null context, intent or connection returns without doing anything. Reflection failures
     * from the delegate are logged and not rethrown, so the caller cannot tell whether the bind
     * was tried.
     */
    public void bindServiceAsUser(Context context, Intent service, ServiceConnection conn, int flags, int user) {
        if (context == null || service == null || conn == null) {
            return;
        }
        try {
            ContextDelegate.getInstance().bindServiceAsUser(context, service, conn, flags, user);
        } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            Logger2.logThrowable(TAG, "bindServiceAsUser", e);
        }
    }

    @Override
    public boolean callNotificationFrameCustomizeInterface(int code, Bundle parameter) {
        return NotificationManagerDelegate.getInstance().customizeUnifiedExternalInterface(code, parameter);
    }

    @Override
    public void cancelNotifications(String[] keys) {
        try {
            NotificationListener.getInstance().cancelNotifications(keys);
        } catch (Throwable e) {
            ExceptionMsgReporter.reportError(18, Logger2.getStackTraceString(e));
        }
    }

    public void completedTheBootState() {
        PushInterfaceManager.getInstance().completeBootState();
    }

    public void createMultiChannel(IPushInterface.AppIdentity identity) {
        // Notification channels exist only from API 26. Below that, this method does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            String packageName = identity.getPackageName();
            int targetUserId = identity.getUserId();
            Logger2.info(TAG, StringUtils.concat("createMultiChannel:", packageName, " targetUserId:", targetUserId));
            FakeNotifyChannelManager.getInstance().createChannelsForPackage(targetUserId, packageName);
        }
    }

    @Override
    public boolean createNotificationChannelGroupForPackage(String pkg, int uid, int importance) {
        return FakeNotifyChannelManager.getInstance().createChannelGroup(pkg, uid, importance);
    }

    @Override
    public boolean createPushChannelByPkg(IPushInterface.AppIdentity identity) {
        String packageName = identity.getPackageName();
        int targetUserId = identity.getUserId();
        Logger2.info(TAG, StringUtils.concat("createPushChannelByPkg: ", packageName, " targetUserId: ", targetUserId));
        return FakeNotifyChannelManager.getInstance().ensureVivoPushChannel(targetUserId, packageName);
    }

    public void findPhoneNoNetTrace(int flowType) {
        PushInterfaceManager.getInstance().findPhoneNoNetTrace(flowType);
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return NotificationListener.getInstance().getStatusBarActiveNotifications();
    }

    @Override
    public PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags, Bundle options, int user) {
        // Returns null when context or intent is null, without calling the delegate.
        if (context != null && intent != null) {
            return PendingIntentDelegate.getInstance().getActivityAsUser(context, requestCode, intent, flags, options, user);
        }
        return null;
    }

    public List<Bundle> getAllChannelShileInfos(Set<IPushInterface.AppIdentity> appsInPanel) {
        return NotifySwitchReceiver.getSwitchBundles(appsInPanel);
    }

    @Override
    public Set<IPushInterface.AppIdentity> getAllPushAppIdentity() {
        return AppInfoManager.getInstance().getPushAppSets();
    }

    @Override
    public AppInfo getAppInfo(String packageName, int appUserId) {
        return AppInfoManager.getInstance().getAppInfo(appUserId, packageName);
    }

    @Override
    public String getAppInstallOrigin(String pkgName) {
        return AppSourceManager.getInstance().getSourceInfo(pkgName);
    }

    @Override
    public AppInfo getArchivedAppInfo(String packageName, int appUserId) {
        return AppInfoManager.getInstance().getArchivedAppInfo(appUserId, packageName);
    }

    @Override
    public int getArdAppStatus() {
        if (!DeviceUtils.isInNotificationWhitelist()) {
            return 0;
        }
        String mPkg = "com.vivo.are";
        // The lookup uses this process's user id. The returned AppInfo supplies the app uid that
        // the notification queries below need.
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(AppUtils.getMyUserId(), mPkg);
        if (appInfo != null) {
            boolean notifyEnabled = NotificationManagerDelegate.getInstance().areNotificationsEnabled(mPkg, appInfo.getUid());
            if (!notifyEnabled) {
                return 2;
            }
            try {
                Object channel = FakeNotifyChannelManager.getInstance().findChannel(mPkg, appInfo.getUid(), "GENERAL");
                if (channel != null && NotificationChannelDelegate.getInstance().getImportance(channel) == 0) {
                    return 4;
                }
                return 1;
            } catch (Exception e) {
                Logger2.logException(TAG, e);
                return 1;
            }
        }
        return 3;
    }

    @Override
    public int getChannelImportance(IPushInterface.AppIdentity identity, int channelType) {
        if (identity == null || !identity.isValid() || channelType < 0) {
            return -1;
        }
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(identity.getUserId(), identity.getPackageName());
        if (appInfo != null) {
            return FakeNotifyChannelManager.getInstance().getChannelImportance(identity.getPackageName(), appInfo.getUid(), MessageUtil.getChannelName(channelType));
        }
        return -1;
    }

    @Override
    public NotificationChannel getChannelInfo(IPushInterface.AppIdentity identity, int channelType) {
        String pkg = identity.getPackageName();
        int uid = identity.getUserId();
        if (!TextUtils.isEmpty(pkg) && channelType >= 0 && Build.VERSION.SDK_INT >= 26) {
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(uid, pkg);
            if (appInfo == null) {
                return null;
            }
            try {
                return (NotificationChannel) FakeNotifyChannelManager.getInstance().findChannel(pkg, appInfo.getUid(), MessageUtil.getChannelName(channelType));
            } catch (Exception e) {
                Logger2.logThrowable(TAG, "getChannelInfo error", e);
                return null;
            }
        }
        return null;
    }

    @Override
    public Map<IPushInterface.AppIdentity, NotificationFlags> getChannelShieldInfos(Set<IPushInterface.AppIdentity> appsInPanel) {
        Map<IPushInterface.AppIdentity, NotificationFlags> result = new HashMap<>();
        if (appsInPanel != null) {
            try {
                for (IPushInterface.AppIdentity identity : appsInPanel) {
                    String pkg = identity.getPackageName();
                    int uid = identity.getUserId();
                    AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(uid, pkg);
                    if (appInfo != null) {
                        try {
                            FakeNotifyChannelManager channelManager = FakeNotifyChannelManager.getInstance();
                            // Bit mapping: bit0 is the fixed operate channel, and bits 1 to 6 are
                            // numbered channels 0, 1, 2, 4, 6 and 7. For example, channel 4 found
                            // with importance 0 makes bit4 false.
                            Object general = channelManager.findChannel(pkg, appInfo.getUid(), "vivo_push_channel");
                            Object key1Channel = channelManager.findChannel(pkg, appInfo.getUid(), StringUtils.concat("VPushChannel_", 0));
                            Object key2Channel = channelManager.findChannel(pkg, appInfo.getUid(), StringUtils.concat("VPushChannel_", 1));
                            Object key3Channel = channelManager.findChannel(pkg, appInfo.getUid(), StringUtils.concat("VPushChannel_", 2));
                            Object key5Channel = channelManager.findChannel(pkg, appInfo.getUid(), StringUtils.concat("VPushChannel_", 4));
                            Object key7Channel = channelManager.findChannel(pkg, appInfo.getUid(), StringUtils.concat("VPushChannel_", 6));
                            Object key8Channel = channelManager.findChannel(pkg, appInfo.getUid(), StringUtils.concat("VPushChannel_", 7));
                            NotificationFlags notificationFlags = new NotificationFlags();
                            // A bit is set only when its channel exists, to whether the importance
                            // is not 0. A missing channel leaves that bit at the default
                            // NotificationFlags gives it.
                            if (general != null) {
                                notificationFlags.setBit0Enabled(NotificationChannelDelegate.getInstance().getImportance(general) != 0);
                            }
                            if (key1Channel != null) {
                                notificationFlags.setBit1Enabled(NotificationChannelDelegate.getInstance().getImportance(key1Channel) != 0);
                            }
                            if (key2Channel != null) {
                                notificationFlags.setBit2Enabled(NotificationChannelDelegate.getInstance().getImportance(key2Channel) != 0);
                            }
                            if (key3Channel != null) {
                                notificationFlags.setBit3Enabled(NotificationChannelDelegate.getInstance().getImportance(key3Channel) != 0);
                            }
                            if (key5Channel != null) {
                                notificationFlags.setBit4Enabled(NotificationChannelDelegate.getInstance().getImportance(key5Channel) != 0);
                            }
                            if (key7Channel != null) {
                                notificationFlags.setBit5Enabled(NotificationChannelDelegate.getInstance().getImportance(key7Channel) != 0);
                            }
                            if (key8Channel != null) {
                                notificationFlags.setBit6Enabled(NotificationChannelDelegate.getInstance().getImportance(key8Channel) != 0);
                            }
                            result.put(identity, notificationFlags);
                        } catch (Exception e2) {
                            Logger2.logException(TAG, e2);
                        }
                    }
                }
            } catch (Exception e3) {
            }
        }
        return result;
    }

    public int getChatStyleLocalBitmapMaxSize() {
        // Read from server config on every call rather than cached, so a config update takes
        // effect on the next call.
        int size = ServerConfigManagerImpl.getInstance(PushContext.getContext()).getExtensionImageMaxSize();
        Logger2.debug(TAG, StringUtils.concat("getChatStyleLocalBitmapMaxSize", size));
        return size;
    }

    public int getCurrentNotifyCount() {
        return NotificationListener.getInstance().getCurrentNotifyCount();
    }

    @Override
    public List<MessageIdentity> getCurrentNotifyMessageIdentityList() {
        return NotificationListener.getInstance().getCurrentMsgList();
    }

    @Override
    public String getGroupKey(StatusBarNotification notification) {
        return StatusBarNotificationDelegate.getInstance().getGroupKey(notification);
    }

    @Override
    public MessageIdentity getMessageByNotifyId(int notifyId, int userId, String pkg) {
        return FakeNotificationManager.getInstance().getMessageByNotifyId(notifyId, userId, pkg);
    }

    @Override
    public int getMyUserId() {
        return UserHandleDelegate.getInstance().getMyUserId();
    }

    @Override
    public long getNewPhoneActiveTime() {
        return DeviceUtils.getNewPhoneTime();
    }

    @Override
    public Object getNotificationChannel(String pkg, Integer uid, String channelId) {
        try {
            return FakeNotifyChannelManager.getInstance().findChannel(pkg, uid, channelId);
        } catch (Exception e) {
            Logger2.logThrowable(TAG, "getNotificationChannel error", e);
            return null;
        }
    }

    @Override
    public NotificationChannelGroup getNotificationChannelGroup(String pkg, String groupId, int uid) {
        return NotificationManagerDelegate.getInstance().getNotificationChannelGroupForPackage(pkg, groupId, uid);
    }

    @Override
    public List<NotificationChannel> getNotificationChannelsForPackage(String pkg, Integer uid, boolean includeDeleted) {
        // The delegate returns an untyped list. On API 26 and later it is filtered to
        // NotificationChannel instances, dropping anything else; below 26 the shared immutable
        // empty list is returned.
        List channels = NotificationManagerDelegate.getInstance().getNotificationChannelsForPackage(pkg, uid, includeDeleted);
        if (Build.VERSION.SDK_INT >= 26) {
            return (List) channels.stream().filter(channel -> channel instanceof NotificationChannel).map(channel -> (NotificationChannel) channel).collect(Collectors.toList());
        }
        return Collections.EMPTY_LIST;
    }

    public Message getNotifyMessage(String caller, int message) {
        return PushInterfaceManager.getInstance().getNotifyMessage(caller, message);
    }

    /**
     * Unlike shouldOpenUncaughtExceptionHandler, this does not check getServerConfig() for null
     * before using it; the same holds for isFixClosedNotificationChannel and isOMVPSwitchOn.
     */
    public long getOMVPTime() {
        return PushInterfaceManager.getInstance().getServerConfig().getOMVPTime();
    }

    public ReportListener getOnReportListener() {
        // Reading under the class lock pairs with the write in registerReportListener, so a reader
        // sees the latest registered listener.
        ReportListener reportListener;
        synchronized (PushEngineProxy.class) {
            reportListener = this.mOnReportListener;
        }
        return reportListener;
    }

    public List<String> getOperateChannelList() {
        return sOperateChannelList;
    }

    @Override
    public int getOriginalNotificationVersion() {
        return DeviceUtils.getOriginalNotificationVersion();
    }

    public int getOriginalRemoteBitmapMaxSideLength() {
        // Fetched fresh from server config and logged on each call, like the other image limits
        // here.
        int size = ServerConfigManagerImpl.getInstance(PushContext.getContext()).getOriginalRemoteImageBitmapMaxSide();
        Logger2.info(TAG, StringUtils.concat("getOriginalRemoteBitmapMaxSideLength", size));
        return size;
    }

    public long getOriginalRemoteImageMaxSize() {
        long byteSize = ServerConfigManagerImpl.getInstance(PushContext.getContext()).getOriginalRemoteImageMaxSize();
        Logger2.info(TAG, StringUtils.concat("getOriginalRemoteImageMaxSize", byteSize));
        return byteSize;
    }

    @Override
    public PackageInfo getPackageInfoAsUser(String pkgName, int flag, int userId) {
        // Returns null for a null or empty package name without asking the package manager.
        if (!TextUtils.isEmpty(pkgName)) {
            return PackageManagerDelegate.getInstance().getPackageInfoAsUser(pkgName, flag, userId);
        }
        return null;
    }

    @Override
    public HashSet<String> getPackagesByUid(int uid) {
        ArraySet<String> appPackages = AppInfoManager.getInstance().getPackageNames(uid);
        HashSet<String> result = new HashSet<>();
        if (appPackages != null) {
            result.addAll(appPackages);
        }
        return result;
    }

    @Override
    public int getPushAppConfig(IPushInterface.AppIdentity appIdentity) {
        // The identity's user id and package name key the lookup; identity must be non-null.
        String packageName = appIdentity.getPackageName();
        int targetUserId = appIdentity.getUserId();
        return MivaVelManager.getInstance().getMivaVel(targetUserId, packageName);
    }

    @Override
    public int getPushSupportVersion() {
        return DeviceUtils.getNotificationSupportLevel();
    }

    @Override
    public String getSecuritySdkToken() {
        return "AAAAgAAAAADxLV3UAAEAAAAEDmZvckNvbnN0cnVjdG9yFGNvbS52aXZvLnB1c2hzZXJ2aWNlEHNEZVNBUDc1YjlNR3dvWm0JRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjEsInNlY3VyaXR5TW9kZSI6MTk1fQA";
    }

    @Override
    public Map<IPushInterface.AppIdentity, Integer> getShieldInfos(Set<IPushInterface.AppIdentity> appsInPanel) {
        Map<IPushInterface.AppIdentity, Integer> result = new ArrayMap<>();
        if (appsInPanel != null) {
            for (IPushInterface.AppIdentity identity : appsInPanel) {
                String pkg = identity.getPackageName();
                int uid = identity.getUserId();
                AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(uid, pkg);
                if (appInfo != null) {
                    boolean enabled = NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, appInfo.getUid());
                    result.put(identity, Integer.valueOf(enabled ? 2 : 1));
                } else {
                    result.put(identity, 3);
                }
            }
        }
        return result;
    }

    @Override
    public int getState() {
        return PushEngineFlowMeter.getInstance().getState();
    }

    @Override
    public int getSuperXNotificationVersion() {
        return DeviceUtils.getSuperXVersion();
    }

    public List<String> getSystemChannelList() {
        return sSystemChannelList;
    }

    @Override
    public int getSystemNotifyStyle() {
        return DeviceUtils.getVivoPushShowedOutsideState();
    }

    @Override
    public int getUserId(int uid) {
        return UserHandleDelegate.getInstance().getUserId(uid);
    }

    @Override
    public int getUserLockedFields(Object channel) {
        return NotificationChannelDelegate.getInstance().getUserLockedFields(channel);
    }

    @Override
    public List<String> getVpushChannelList() {
        return sAllPushChannelList;
    }

    public boolean hasCreateOperateChannelOff(String pkgName, int channelId) {
        // Unlike isCreateOperateChannelOff and recordCreateOperateChannelOff, this passes the
        // channel id through AppUtils.uidToUserId before the lookup.
        int convertedId = AppUtils.uidToUserId(channelId);
        return PushInterfaceManager.getInstance().isAppSilenced(pkgName, convertedId);
    }

    @Override
    public boolean hasNotifyChannelByPkg(IPushInterface.AppIdentity appIdentity, String channelId) {
        String packageName = appIdentity.getPackageName();
        int targetUserId = appIdentity.getUserId();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(channelId)) {
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(targetUserId, packageName);
            if (appInfo != null) {
                try {
                    return FakeNotifyChannelManager.getInstance().findChannel(packageName, appInfo.getUid(), channelId) != null;
                } catch (Exception e) {
                    Logger2.logException(TAG, e);
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public int increaseFrequency(int delay) {
        // Passes the delay and the alternate preset table to acquirePerfLock and returns its
        // result unchanged.
        return VivoBoostFramework.getInstance().acquirePerfLock(delay, VivoBoostFramework.perfPresetTableAlt);
    }

    public void init(Context context) {
        PushCoreController.getInstance().init(context);
    }

    @Override
    public boolean isAppSilenceOpen(IPushInterface.AppIdentity appIdentity) {
        AppInfo appInfo;
        // appInfo is assigned inside the condition, and the lookup runs only after the identity
        // checks pass. Null, invalid or unknown apps give false.
        if (appIdentity != null && appIdentity.isValid() && (appInfo = AppInfoManager.getInstance().getAppInfo(appIdentity.getUserId(), appIdentity.getPackageName())) != null) {
            return NotificationManagerDelegate.getInstance().isPackageMute(appIdentity.getPackageName(), appInfo.getUid());
        }
        return false;
    }

    public boolean isBadageMsg(int type) {
        // Tests bit 3 (value 8). For example, type 9 (binary 1001) gives true and type 7 (binary
        // 0111) gives false.
        return (type & 8) == 8;
    }

    @Override
    public boolean isBootpageUserAuthorizationSwitchOn() {
        // True only while device setup is still incomplete and the service explanation has been
        // agreed to; once setup completes it is always false.
        return !DeviceUtils.isUserSetupComplete() && DeviceUtils.isServiceExplainAgreed();
    }

    public boolean isCreateOperateChannelOff(String pkgName, int channelId) {
        // The result comes from the interface manager and is logged before it is returned.
        boolean isOff = PushInterfaceManager.getInstance().isCreateOperateChannelOff(pkgName, channelId);
        Logger2.info(TAG, StringUtils.concat("isCreateOperateChannelOff:", isOff));
        return isOff;
    }

    public boolean isEngineInit() {
        return PushEngineCoreManager.getInstance().isReady();
    }

    public boolean isFixClosedNotificationChannel() {
        return PushInterfaceManager.getInstance().getServerConfig().isFixClosedNotificationChannel();
    }

    public boolean isForceChannelGroupApp(String pkg) {
        // Answers from the interface manager's blocked-package check for the given package.
        return PushInterfaceManager.getInstance().isPackageBlocked(pkg);
    }

    @Override
    public boolean isGroupModifyFromFramework() {
        return DeviceUtils.isSupportVpushCustomGroup();
    }

    @Override
    public boolean isInBootGard() {
        // True while device setup is not complete.
        return !DeviceUtils.isUserSetupComplete();
    }

    public boolean isNoNetCustomDevice() {
        // Returns the interface manager's push-enabled flag.
        return PushInterfaceManager.getInstance().isPushEnabled();
    }

    public boolean isOMVPSwitchOn() {
        return PushInterfaceManager.getInstance().getServerConfig().isOMVPSwitchOn();
    }

    @Override
    public boolean isOriginNotificationOpen() {
        return LiveNotificationManager.getInstance().isMainSwitchOn();
    }

    @Override
    public boolean isSupportAdExposeReport() {
        // Always false; nothing on this device answers it.
        return false;
    }

    @Override
    public boolean isSupportDefaultExpand() {
        return DeviceUtils.isExpandDisplay();
    }

    @Override
    public boolean isSupportKillPkg() {
        // Any kill-package version of 1 or more counts as supported. killPkgByAbe uses the same
        // version to choose its provider.
        return DeviceUtils.getKillPackageVersion() >= 1;
    }

    @Override
    public boolean isSupportOpenAppNotifySwitch() {
        // Returns the value cached when the singleton was built, not a fresh query.
        return this.isSupportOpenAppNotifySwitch;
    }

    @Override
    public boolean isSupportOriginNotification() {
        // Supported when the original notification version is at least 1.
        return DeviceUtils.getOriginalNotificationVersion() >= 1;
    }

    @Override
    public boolean isSupportPullDownEvent() {
        return DeviceUtils.isDropAndRecover();
    }

    @Override
    public boolean isSupportReplaceIcon() {
        // isSupportReplaceIcon and isSupportReportButtonClick read the same device flag, so they
        // always return the same value.
        return DeviceUtils.isIconAndReportButtonClickSupported();
    }

    @Override
    public boolean isSupportReportButtonClick() {
        return DeviceUtils.isIconAndReportButtonClickSupported();
    }

    public boolean isSupportSecondlyInquiry() {
        // Always false.
        return false;
    }

    @Override
    public boolean isSupportObmeRix() {
        return ObmeRixManager.getInstance().shouldInquire();
    }

    @Override
    public boolean isSupportVivoCustomViewStyle() {
        return DeviceUtils.isSupportVivoCustomViewStyle();
    }

    @Override
    public boolean isSupportVosNotificationEvent() {
        return DeviceUtils.isSupportVosPushNotification();
    }

    @Override
    public boolean killPkgByAbe(final String pkgName, final int uid) {
        // The callable runs on the common executor. A null or empty package name returns false at
        // once without submitting anything.
        CompletionService<Boolean> completionService = new ExecutorCompletionService(ThreadPools.getCommonExecutor());
        boolean ret = false;
        if (!TextUtils.isEmpty(pkgName)) {
            // The provider call races a 5 second timeout; whichever finishes first decides the result
            completionService.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The package name and uid go to the provider in a Bundle under the keys pkg
                    // and uid.
                    Bundle extra = new Bundle();
                    extra.putString("pkg", pkgName);
                    extra.putInt("uid", uid);
                    try {
                        Bundle callBundle;
                        // Kill-package version 1 selects the first provider authority; every other
                        // version selects the second.
                        if (DeviceUtils.getKillPackageVersion() == 1) {
                            callBundle = PushContext.getContext().getContentResolver().call(Uri.parse("content://com.vivo.abe.user.conset.record.provider"), "killPkgByAbe", null, extra);
                        } else {
                            callBundle = PushContext.getContext().getContentResolver().call(Uri.parse("content://com.vivo.abe.thirdapp.lifecontrol.provider"), "killPkgByAbe", null, extra);
                        }
                        // A null reply, a missing result key, or an exception all end as false.
                        if (callBundle != null) {
                            return Boolean.valueOf(callBundle.getBoolean("result", false));
                        }
                    } catch (Exception e) {
                        Logger2.warn(PushEngineProxy.TAG, StringUtils.concat("call fail ", e));
                    }
                    return false;
                }
            });
            // Timeout side of the race: it returns false after 5000 ms. Neither task is cancelled
            // when the other wins, so this one keeps a pool thread for the full 5 seconds.
            completionService.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws InterruptedException {
                    Thread.sleep(5000L);
                    return false;
                }
            });
            try {
                // take() blocks until the first of the two tasks finishes. Its value decides the
                // result, and an interrupt or execution failure is logged and gives false.
                Boolean isSuccess = completionService.take().get();
                ret = isSuccess.booleanValue();
                Logger2.debug(TAG, StringUtils.concat("killPkgByAbe result:", isSuccess));
                return ret;
            } catch (InterruptedException | ExecutionException e) {
                Logger2.warn(TAG, StringUtils.concat("completionService take fail ", e));
                return ret;
            }
        }
        return false;
    }

    public boolean migrateDataToDe(Context ce, Context de) {
        // Always returns false and ignores both contexts.
        return false;
    }

    public boolean migrateDataToDeForSDK(Context ce, Context de) {
        // Forwards both contexts to isPushServiceAvailable and returns its answer.
        return PushInterfaceManager.getInstance().isPushServiceAvailable(ce, de);
    }

    public void onAppPushConfigChangedListener(String packageName, int targetUserId, int status) {
        // An empty or null package name notifies no one. Otherwise each listener gets its own new
        // AppIdentity and is called on the caller's thread while the list lock is held.
        if (!TextUtils.isEmpty(packageName)) {
            List<AppPushConfigChangeListener> appPushConfigChangeListenerList = sOnPushConfigChangedListenerList;
            synchronized (appPushConfigChangeListenerList) {
                for (AppPushConfigChangeListener listener : appPushConfigChangeListenerList) {
                    listener.onAppPushConfigChanged(new IPushInterface.AppIdentity(packageName, targetUserId), status);
                }
            }
        }
    }

    public void onEngineTampering(ErrorReportInfo info, Context context) {
        PushInterfaceManager.getInstance().reportEngineTampering(info, context);
    }

    public int onFlowReport(long dataCount) {
        // Returns the interface manager's answer for the reported data count.
        return PushInterfaceManager.getInstance().reportFlow(dataCount);
    }

    public void onFullAmountFlowStatus(Map<String, String> flows) {
        // A full flow report is passed to the flow status listener's onSuccess, while
        // onIncrementFlowStatus uses onFailure.
        PushCoreController.getInstance().getPushFlowStatusLisener().onSuccess(flows);
    }

    @Override
    public void onHiddenChange(Intent intent, boolean visibility) {
        // A missing userId extra reads as 0, so such intents are never forwarded.
        int targetUserId = intent.getIntExtra("userId", 0);
        // Only events for user 999 (separated apps) are forwarded
        if (this.mOnSeparatedAppEventListener != null && targetUserId == 999) {
            // For a package URI, the scheme-specific part is the package name, for example
            // com.example.app. The intent must carry data when the user id matches.
            String packageName = intent.getData().getSchemeSpecificPart();
            this.mOnSeparatedAppEventListener.onPackageEnabledChanged(packageName, visibility);
        }
    }

    public void onIncrementFlowStatus(Map<String, String> flows) {
        // An incremental flow report is passed to the same flow status listener's onFailure.
        PushCoreController.getInstance().getPushFlowStatusLisener().onFailure(flows);
    }

    public void onNotificationChannelModified(String pkg, int uid, NotificationChannel channel, int modifyType) {
        // Passes the channel and modify type on to the interface manager unchanged.
        PushInterfaceManager.getInstance().reportChannelModified(pkg, uid, channel, modifyType);
    }

    @Override
    public void onPackageChange(Intent intent) {
        // Same user filter as onHiddenChange; intents without a userId extra read as 0 and are
        // dropped.
        int targetUserId = intent.getIntExtra("userId", 0);
        // Only events for user 999 (separated apps) are forwarded
        if (this.mOnSeparatedAppEventListener != null && targetUserId == 999) {
            // A switch on a String throws NullPointerException for a null action, so forwarded
            // intents must carry an action.
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            int eventType;
            // Action mapping: replaced goes to onPackageEvent, data cleared to onPackageRemoved,
            // removed to onPackageRemovedWithData with the extras, and added to
            // onPackageEventWithData with the extras. Any other action maps to -1 and is ignored.
            switch (action) {
                case "android.intent.action.PACKAGE_REPLACED":
                    eventType = 0;
                    break;
                case "android.intent.action.PACKAGE_DATA_CLEARED":
                    eventType = 1;
                    break;
                case "android.intent.action.PACKAGE_REMOVED":
                    eventType = 2;
                    break;
                case "android.intent.action.PACKAGE_ADDED":
                    eventType = 3;
                    break;
                default:
                    eventType = -1;
                    break;
            }
            switch (eventType) {
                case 0:
                    this.mOnSeparatedAppEventListener.onPackageEvent(packageName);
                    return;
                case 1:
                    this.mOnSeparatedAppEventListener.onPackageRemoved(packageName);
                    return;
                case 2:
                    this.mOnSeparatedAppEventListener.onPackageRemovedWithData(intent.getExtras(), packageName);
                    return;
                case 3:
                    this.mOnSeparatedAppEventListener.onPackageEventWithData(intent.getExtras(), packageName);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onPackageRestart() {
        // A package restart only triggers a check of the alarm status.
        NoClearAlarmManager.getInstance().checkAlarmStatus();
    }

    public void onPushStateChangedListener(int status) {
        // Listeners run synchronously on the caller's thread while the list lock is held;
        // sendMessage calls this from the push-engine thread.
        List<PushStateChangeListener> pushStateChangeListenerList = sOnPushStateChangedListenerList;
        synchronized (pushStateChangeListenerList) {
            for (PushStateChangeListener listener : pushStateChangeListenerList) {
                listener.onPushStateChanged(status);
            }
        }
    }

    @Override
    public void onSwitchEnv(int newENvType, int subHostType) {
        // Switching environments clears the SHA-256 cache held by FakeNotificationManager.
        FakeNotificationManager.getInstance().clearSha256Cache();
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int user) {
        // A null intent gives a new empty mutable list rather than null.
        if (intent != null) {
            return PackageManagerDelegate.getInstance().queryBroadcastReceiversAsUser(intent, flags, user);
        }
        return new ArrayList();
    }

    public void recordCreateOperateChannelOff(String pkgName, int channelId) {
        Logger2.info(TAG, StringUtils.concat("recordCreateOperateChannelOff", pkgName, channelId));
        // Unlike hasCreateOperateChannelOff, the channel id is stored as given, with no
        // uidToUserId conversion.
        PushInterfaceManager.getInstance().setAppSilenceState(pkgName, channelId);
    }

    @Override
    public void registerAppPushConfigChangeListener(AppPushConfigChangeListener listener) {
        // Null listeners are ignored, and a listener already present by equals is not added twice,
        // so each appears at most once.
        List<AppPushConfigChangeListener> list = sOnPushConfigChangedListenerList;
        synchronized (list) {
            if (listener != null) {
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    @Override
    public void registerPushStateChangeListener(PushStateChangeListener listener) {
        // Same rules as the config listener list: null is ignored and duplicates are not added.
        List<PushStateChangeListener> list = sOnPushStateChangedListenerList;
        synchronized (list) {
            if (listener != null) {
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    @Override
    public void registerReportListener(ReportListener reportListener) {
        // Replaces any earlier listener, and passing null clears it. The write happens under the
        // class lock read by getOnReportListener.
        synchronized (PushEngineProxy.class) {
            this.mOnReportListener = reportListener;
        }
    }

    @Override
    public void registerSeparatedAppEventListener(SeparatedAppEventListener listener) {
        // The field is set before this instance joins the monitor, so the first forwarded event
        // already finds the listener.
        this.mOnSeparatedAppEventListener = listener;
        PackageChangeMonitor.getInstance().addPackageChangeListener(this, null);
        PackageChangeMonitor.getInstance().addHiddenChangeListener(this, null);
    }

    public void reportChannelFixResult(Map<String, String> result) {
        // Passes the fix result map on to the interface manager.
        PushInterfaceManager.getInstance().reportChannelFix(result);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String name, int flags, int user) {
        // Returns null for a null or empty provider name without calling the package manager.
        if (!TextUtils.isEmpty(name)) {
            return PackageManagerDelegate.getInstance().resolveContentProviderAsUser(name, flags, user);
        }
        return null;
    }

    @Override
    public void sendFlowData(final FlowDataItem data) {
        // A null item is dropped. Otherwise the report runs later on the single push-engine
        // thread, in order with sendMessage work queued there.
        if (data != null) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    FlowAnalysisManager.getInstance().reportFlowData(data);
                }
            });
        }
    }

    @Override
    public void sendMessage(final IPushInterface.Message message, final IPushInterface.HandleResultListener listener) {
        // A null message is dropped silently and the listener is never called.
        if (message != null) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The current flow-meter state goes to the state listeners first, unless
                        // it is -1; an exception there is logged.
                        int pushState = PushEngineFlowMeter.getInstance().getState();
                        if (pushState != -1) {
                            PushEngineProxy.this.onPushStateChangedListener(pushState);
                        }
                    } catch (Exception e) {
                        Logger2.logException(PushEngineProxy.TAG, e);
                    } finally {
                        // The finally block shows the notification even if the state step throws.
                        // A non-null live notification selects LiveNotificationManager; otherwise
                        // FakeNotificationManager shows it.
                        if (message.getLiveNotification() != null) {
                            LiveNotificationManager.getInstance().showNotify(message, listener);
                        } else {
                            FakeNotificationManager.getInstance().showNotify(message, listener);
                        }
                    }
                }
            });
        }
    }

    public void setFirstLocking() {
        // Calls startEngine on the interface manager.
        PushInterfaceManager.getInstance().startEngine();
    }

    public void setFirstUnlocked() {
        // Calls stopEngine on the interface manager.
        PushInterfaceManager.getInstance().stopEngine();
    }

    public boolean shouldOpenUncaughtExceptionHandler() {
        // With no server config yet, this defaults to true.
        if (PushInterfaceManager.getInstance().getServerConfig() == null) {
            return true;
        }
        return PushInterfaceManager.getInstance().getServerConfig().isOpenUncaughtExceptionHandler();
    }

    @Override
    public void showCybeLiaDialog(String pkg, int targetUserId, CybeLiaListener listener) {
        // Hands the package, user and listener to PushDialog.
        PushDialog.getInstance().showDialog(pkg, targetUserId, listener);
    }

    @Override
    public void startActivityAsUser(Context context, Intent intent, int user) {
        // Same pattern as bindServiceAsUser: null arguments are skipped and reflection failures
        // are only logged.
        if (context != null && intent != null) {
            try {
                ContextDelegate.getInstance().startActivityAsUser(context, intent, user);
            } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                Logger2.logThrowable(TAG, "startActivityAsUser", e);
            }
        }
    }

    @Override
    public void startServiceAsUser(Context context, Intent intent, int user) {
        // Null arguments are skipped, and reflection failures from the delegate are logged rather
        // than thrown.
        if (context != null && intent != null) {
            try {
                ContextDelegate.getInstance().startServiceAsUser(context, intent, user);
            } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                Logger2.logThrowable(TAG, "startServiceAsUser", e);
            }
        }
    }

    @Override
    public void turnAppNotify(final String pkg, int state) {
        Logger2.info(TAG, StringUtils.concat("turnAppNotify finalPackageName:", pkg, " state:", Integer.valueOf(state)));
        // Only state 1 does anything; every other state is just logged. The join runs on the
        // common pool, and only when the device is not in the notification whitelist.
        if (state == 1) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceUtils.isInNotificationWhitelist()) {
                        NotificationManagerDelegate.getInstance().joinVivoPush(pkg);
                    }
                }
            });
        }
    }

    @Override
    public void undoMessage(final long messageId, int userId, final IPushInterface.HandleResultListener listener) {
        // Runs on the common pool and cancels by message id. The listener gets code 0 on success
        // or -1 on failure, each with the log text and -1 as the last argument.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                if (FakeNotificationManager.getInstance().cancelNotifyByMessageId(messageId, userId)) {
                    String resultMsg = StringUtils.concat("undoMessage success finalMessageId:", Long.valueOf(messageId));
                    Logger2.info(PushEngineProxy.TAG, resultMsg);
                    ReportManager.getInstance().postResult(listener, 0, resultMsg, -1);
                    return;
                }
                String resultMsg2 = StringUtils.concat("undoMessage failed finalMessageId:", Long.valueOf(messageId));
                Logger2.error(PushEngineProxy.TAG, resultMsg2);
                ReportManager.getInstance().postResult(listener, -1, resultMsg2, -1);
            }
        });
    }

    public void unregisterAppPushConfigChangeListener(AppPushConfigChangeListener listener) {
        // register never adds duplicates, so removing the first match removes the only entry. Null
        // or unknown listeners are ignored.
        List<AppPushConfigChangeListener> list = sOnPushConfigChangedListenerList;
        synchronized (list) {
            if (listener != null) {
                if (list.contains(listener)) {
                    list.remove(listener);
                }
            }
        }
    }

    public void unregisterPushStateChangeListener(PushStateChangeListener listener) {
        // Mirrors unregisterAppPushConfigChangeListener: a null or unknown listener changes
        // nothing.
        List<PushStateChangeListener> list = sOnPushStateChangedListenerList;
        synchronized (list) {
            if (listener != null) {
                if (list.contains(listener)) {
                    list.remove(listener);
                }
            }
        }
    }

    /**
     * Has an empty body, so the listener set by registerReportListener stays until another
     * registration replaces it.
     */
    public void unregisterReportListener(ReportListener reportListener) {
    }

    public void unregisterSeparatedAppEventListener(SeparatedAppEventListener listener) {
        // The instance leaves both monitor lists before the field is cleared; events that arrive
        // in between still find the old listener.
        PackageChangeMonitor.getInstance().removePackageChangeListener(this);
        PackageChangeMonitor.getInstance().removeHiddenChangeListener(this);
        this.mOnSeparatedAppEventListener = null;
    }

    @Override
    public int updateCornerMarker(String identify, IPushInterface.AppIdentity appIdentity, int num, int badge) {
        String badgeType = null;
        if (badge == 1) {
            badgeType = "vpush_notify";
        } else if (badge == 2) {
            badgeType = "vpush_penetrate";
        }
        return AppBadgeUtils.changeBadge(appIdentity.getUserId(), appIdentity.getPackageName(), badgeType, num);
    }

    @Override
    public boolean updateNotificationChannelForPackage(String pkg, int uid, NotificationChannel channel) {
        // Passes the package, uid and channel to the fake channel manager and returns its result.
        return FakeNotifyChannelManager.getInstance().updateChannel(pkg, uid, channel);
    }

    public void updatePushChannelResultCall(int resultCode, String targetPkg, int userId, String extra, int instanceId) {
        // Passes every argument on to the interface manager's push channel report.
        PushInterfaceManager.getInstance().reportPushChannelResult(resultCode, targetPkg, userId, extra, instanceId);
    }

    @Override
    public void undoMessage(final long messageId, int userId, final int notifyId, final String packageName, final IPushInterface.HandleResultListener listener) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                if (FakeNotificationManager.getInstance().cancelNotify(packageName, null, notifyId, userId)) {
                    String resultMsg = StringUtils.concat("different userid undoMessage success finalMessageId:", Long.valueOf(messageId));
                    Logger2.info(PushEngineProxy.TAG, resultMsg);
                    ReportManager.getInstance().postResult(listener, 0, resultMsg, -1);
                    return;
                }
                String resultMsg2 = StringUtils.concat("different userid undoMessage failed finalMessageId:", Long.valueOf(messageId));
                Logger2.error(PushEngineProxy.TAG, resultMsg2);
                ReportManager.getInstance().postResult(listener, -1, resultMsg2, -1);
            }
        });
    }

    @Override
    public void undoMessage(final int notifyId, final String packageName, final int userId, final IPushInterface.HandleResultListener listener) {
        ThreadPools.runOnCommonThreadPool(() -> {
            // The message id is looked up before the cancel; it feeds the log text and the extra
            // argument of postResultWithTime.
            long messageId = FakeNotificationManager.getInstance().findMessageIdByNotifyId(notifyId, userId, packageName);
            boolean undoMessageResult = FakeNotificationManager.getInstance().cancelNotify(packageName, null, notifyId, userId);
            // Once the last push notification is gone, the notification with the fixed id 154871022 is cancelled too
            if (undoMessageResult && NotificationListener.getInstance().isLastPushNotify(userId, packageName)) {
                FakeNotificationManager.getInstance().cancelNotify(packageName, null, 154871022, userId);
            }
            // Success posts code 0 and failure posts -1; both pass the looked-up message id as the
            // last argument.
            if (undoMessageResult) {
                String resultMsg = StringUtils.concat("notifyId undoMessage success finalMessageId:", Long.valueOf(messageId));
                Logger2.info(TAG, resultMsg);
                ReportManager.getInstance().postResultWithTime(listener, 0, resultMsg, -1, messageId);
                return;
            }
            String resultMsg2 = StringUtils.concat("notifyId undoMessage failed finalMessageId:", Long.valueOf(messageId));
            Logger2.error(TAG, resultMsg2);
            ReportManager.getInstance().postResultWithTime(listener, -1, resultMsg2, -1, messageId);
        });
    }
}
