/*
 * Acts as one shared facade between the push service and two back ends taken from ModuleRouter: an
 * engine interface and a per-user framework interface. The engine side covers push configuration,
 * notification channels, corner markers and messages. The framework side covers package, activity
 * and service calls made for a given user. Most overridden methods log and forward, and the
 * null-checked ones return a fixed default such as false, null, 0 or -1 when the engine is absent.
 * Once registerListeners has run, the same object also receives engine callbacks (push state, app
 * config, reports and notification events). It turns these into commands, track events or report
 * messages, often on a pool thread. A few helpers build report payloads themselves, filtering or
 * rate-limiting them first.
 */
package com.vivo.push;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.UserHandleDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.util.MessageIdentity;
import app.callback.ChannelUpdateListener;
import app.channel.LocalNotificationControlManager;
import app.crypto.NotVivoInstallRecordManager;
import app.crypto.PushServiceStopper;
import app.message.ExceptionMsgReporter;
import app.message.OfflineMessage;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.model.FlowDataItem;
import app.notification3.FixExposeManager;
import app.notifytrack.TrackEventFactory;
import app.push.DeviceInfoProvider;
import app.push.ListenerRegistry;
import app.push.DependencyManager;
import app.push.command.ConnectCommand;
import app.push.command.CommandCreater;
import app.push.command.OnNotifyArrivedCommand;
import app.push.command2.PushStateInfo;
import app.push.config.PushConfig2;
import app.push2.PushReportClient;
import registrar.PushRegistrar;
import app.report.ReporterCenter;
import app.report5.FuncReporter;
import app.report6.ReportManager;
import app.request.VirtualSimNetManager;
import app.router.ModuleRouter;
import app.subscribe3.FbeAdapter;
import app.user.MultiUserManager;
import app.util.DeviceUtil;
import app.util2.AppLogger;
import app.util2.NetUtils;
import app.util2.PreferenceUtils;
import app.util2.ThreadPools;
import flags.NotificationFlags;
import push.fakenotice.BaseFakeNoticeSendTask;
import push.fakenotice.MessageFactory;
import push.scene.SceneSignalManager;
import report.ErrorReportInfo;
import sysnotify.NotifyCallbackManager;

/**
 * Implements the engine interface, the per-user framework interface and three engine listener
 * interfaces at once. The single instance is therefore both the caller of the engine and the
 * listener the engine calls back.
 */
public class PushInterfaceManager implements IPushInterface ,UserPackageManager, IPushInterface.PushStateChangeListener, IPushInterface.AppPushConfigChangeListener, IPushInterface.ReportListener{


    private static final String TAG = "PushInterfaceManager";
    /**
     * Looked up once at construction and final, so whether it is null is fixed for the instance's
     * life. Methods that test it return a fixed default when it is null. The others call it
     * directly, so they need it to exist.
     */
    private final IPushInterface engineInterface;
    /**
     * Per-user back end. Every ...AsUser call and areNotificationsEnabledForPackage forwards here
     * without a null check.
     */
    private final UserPackageManager frameworkInterface;
    /**
     * Starts as an OnSeparatedAppEventListenerImpl and is replaced by whatever
     * registerSeparatedAppEventListener receives. registerListeners hands its current value to the
     * engine.
     */
    private IPushInterface.SeparatedAppEventListener separatedAppEventListener;
    /**
     * Created eagerly at class load; getInstance also builds one under the class lock if the field
     * is null.
     */
    private static volatile PushInterfaceManager instance = new PushInterfaceManager();


    /**
     * Synchronized on the class, so two threads that both find the field null cannot each
     * construct an instance.
     */
    public static synchronized PushInterfaceManager getInstance() {
        if (instance == null) {
            instance = new PushInterfaceManager();
        }
        return instance;
    }


    /**
     * Private, so instances come only through getInstance. Both back ends are read from
     * ModuleRouter here once, and later changes in ModuleRouter are not picked up.
     */
    private PushInterfaceManager() {
        AppLogger.info(TAG, "pushInterfaceManager onCreate");
        engineInterface = ModuleRouter.getInstance().getPushInterface();
        frameworkInterface = ModuleRouter.getInstance().getPushInterfaceAsUser();
        separatedAppEventListener = new OnSeparatedAppEventListenerImpl();
    }

    /**
     * The answer comes only from DeviceUtil.isCustomDevice; neither back end is asked.
     */
    public boolean isPushEnabled() {
        return DeviceUtil.isCustomDevice();
    }


    @Override
    public ProviderInfo resolveContentProviderAsUser(String str, int i, int i2) {
        // Logs the authority and the user but not the flags argument, then forwards all three
        // unchanged.
        AppLogger.infoParts(TAG, "resolveContentProviderAsUser ==> ", str, " ; ", i2);
        return frameworkInterface.resolveContentProviderAsUser(str, i, i2);
    }

    @Override
    public boolean areNotificationsEnabledForPackage(String str, int i) {
        AppLogger.notice(TAG, "areNotificationsEnabledForPackage ==> " + str + " ; " + i);
        return frameworkInterface.areNotificationsEnabledForPackage(str, i);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int i, int userId) {
        AppLogger.infoParts(TAG, "queryBroadcastReceiversAsUser ==> ", userId);
        return frameworkInterface.queryBroadcastReceiversAsUser(intent, i, userId);
    }

    @Override
    public void startActivityAsUser(Context context, Intent intent, int userId) {
        AppLogger.info(TAG, "startActivityAsUser ==> " + userId);
        frameworkInterface.startActivityAsUser(context, intent, userId);
    }

    @Override
    public PendingIntent getActivityAsUser(Context context, int i, Intent intent, int i2, Bundle bundle, int userId) {
        AppLogger.infoParts(TAG, "getActivityAsUser ==> ", userId);
        return frameworkInterface.getActivityAsUser(context, i, intent, i2, bundle, userId);
    }

    @Override
    public void startServiceAsUser(Context context, Intent intent, int userId) {
        AppLogger.infoParts(TAG, "startServiceAsUser ==> ", userId);
        frameworkInterface.startServiceAsUser(context, intent, userId);
    }

    @Override
    public PackageInfo getPackageInfoAsUser(String str, int i, int userId) {
        AppLogger.infoParts(TAG, "getPackageInfoAsUser ==> ", userId, " ; ", str);
        return frameworkInterface.getPackageInfoAsUser(str, i, userId);
    }

    @Override
    public void registerAppPushConfigChangeListener(IPushInterface.AppPushConfigChangeListener appPushConfigChangeListener) {
        // The engine is called before the log line, so an exception from the engine leaves no log
        // entry.
        engineInterface.registerAppPushConfigChangeListener(appPushConfigChangeListener);
        AppLogger.infoParts(TAG, "registerAppPushConfigChangeListener ==> ", appPushConfigChangeListener);
    }

    @Override
    public void registerPushStateChangeListener(IPushInterface.PushStateChangeListener pushStateChangeListener) {
        engineInterface.registerPushStateChangeListener(pushStateChangeListener);
        AppLogger.infoParts(TAG, "registerPushStateChangeListener ==> ", pushStateChangeListener);
    }

    @Override
    public void registerSeparatedAppEventListener(IPushInterface.SeparatedAppEventListener separatedAppEventListener) {
        // The field is stored before forwarding, so a later registerListeners call re-registers
        // this listener instead of the default.
        this.separatedAppEventListener = separatedAppEventListener;
        engineInterface.registerSeparatedAppEventListener(separatedAppEventListener);
        AppLogger.infoParts(TAG, "registerPushEventListener ==> ", separatedAppEventListener);
    }

    @Override
    public int getUserId(int i) {
        // Answered by UserHandleDelegate, not by either back end.
        return UserHandleDelegate.getInstance().getUserId(i);
    }

    @Override
    public int getMyUserId() {
        return UserHandleDelegate.getInstance().getMyUserId();
    }

    @Override
    public int getPushAppConfig(IPushInterface.AppIdentity appIdentity) {
        // The value is a bit set: isPushAllowed tests bit 1 and isNotifyAllowed tests bit 2.
        // Example: config 3 allows both, and config 2 allows only notify.
        int pushAppConfig = this.engineInterface.getPushAppConfig(appIdentity);
        AppLogger.infoParts(TAG, "getPushAppConfig ==> packageName: ", appIdentity.getPackageName(), " ; userId: ", appIdentity.getUserId(), " ; config: ", pushAppConfig);
        return pushAppConfig;
    }

    @Override
    public void showCybeLiaDialog(String str, int i, IPushInterface.CybeLiaListener cybeLiaListener) {
        this.engineInterface.showCybeLiaDialog(str, i, cybeLiaListener);
    }

    @Override
    public void turnAppNotify(String str, int i) {
        AppLogger.infoParts(TAG, "turnAppNotify ==> packageName: ", str, " ; state: ", i);
        this.engineInterface.turnAppNotify(str, i);
    }

    @Override
    public boolean isOriginNotificationOpen() {
        // Without an engine the answer is false, logged with a fixed message.
        if (this.engineInterface != null) {
            boolean isOriginNotificationOpen = this.engineInterface.isOriginNotificationOpen();
            AppLogger.infoParts(TAG, "isOriginNotificationOpen ? ", isOriginNotificationOpen);
            return isOriginNotificationOpen;
        }
        AppLogger.info(TAG, "not support isOriginNotificationOpen because pushInterface is null");
        return false;
    }

    @Override
    public Set<IPushInterface.AppIdentity> getAllPushAppIdentity() {
        // No null check, so this needs the engine to exist.
        Set<AppIdentity> allPushAppIdentity = engineInterface.getAllPushAppIdentity();
        AppLogger.notice(TAG, "getAllPushAppIdentity ? " + allPushAppIdentity);
        return allPushAppIdentity;
    }

    @Override
    public List<MessageIdentity> getCurrentNotifyMessageIdentityList() {
        // Returns null when the engine is absent, which callers must handle apart from an empty
        // list.
        if (engineInterface != null) {
            List<MessageIdentity> currentNotifyMessageIdentityList = engineInterface.getCurrentNotifyMessageIdentityList();
            AppLogger.infoParts(TAG, "getCurrentNotifyMessageIdentityList ", currentNotifyMessageIdentityList);
            return currentNotifyMessageIdentityList;
        }
        return null;
    }

    @Override
    public AppInfo getAppInfo(String str, int i) {
        AppInfo appInfo = engineInterface.getAppInfo(str, i);
        AppLogger.infoParts(TAG, "getAppInfo ? ", appInfo);
        return appInfo;
    }

    @Override
    public AppInfo getArchivedAppInfo(String str, int i) {
        AppInfo archivedAppInfo = engineInterface.getArchivedAppInfo(str, i);
        AppLogger.infoParts(TAG, "getArchivedAppInfo ? ", archivedAppInfo);
        return archivedAppInfo;
    }

    /**
     * Always returns false; the engine is not consulted.
     */
    public boolean isSecondlyInquirySupported() {
        AppLogger.info(TAG, "not support secondly inquiry because pushInterface is null");
        return false;
    }

    public boolean isPushAllowed(IPushInterface.AppIdentity appIdentity) {
        // Config 1 or 3 gives true, while 0 or 2 gives false.
        return (getPushAppConfig(appIdentity) & 1) > 0;
    }

    public boolean isNotifyAllowed(IPushInterface.AppIdentity appIdentity) {
        // Config 2 or 3 gives true, while 0 or 1 gives false.
        return (getPushAppConfig(appIdentity) & 2) > 0;
    }

    // Mode 0 needs push or notify permission, 1 only notify, 2 only push; any other mode is allowed.
    public boolean isPushAllowedByMode(Context context, IPushInterface.AppIdentity appIdentity) {
        // The mode is the code returned by NetUtils.getNetworkTypeCode. Example: code 1 with
        // config 1 (push bit only) returns false, because that mode checks only the notify bit.
        int mode = NetUtils.getNetworkTypeCode(context);
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    return true;
                }
                return getInstance().isPushAllowed(appIdentity);
            }
            return getInstance().isNotifyAllowed(appIdentity);
        }
        return getInstance().isPushAllowed(appIdentity) || getInstance().isNotifyAllowed(appIdentity);
    }

    // True when bit 0x8 or bit 0x200 is set.
    public boolean hasNotifyFlags(int flags) {
        // Example: 0x8 and 0x208 both return true, while 0x10 returns false because neither bit is
        // present.
        return (flags & 8) != 0 || (flags & 0x200) != 0;
    }

    /**
     * The server switch isControlNotSilencePush gates the check. Only when it is on does the
     * install record decide. hasRecord is asked by package name alone, and userId is used only in
     * the log.
     */
    public boolean isCreateOperateChannelOff(String packageName, int userId) {
        boolean controlNotSilencePush = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance()
                .getContext()).isControlNotSilencePush();
        AppLogger.notice(TAG, "isCreateOperateChannelOff: isSwitchOpen = " + controlNotSilencePush + " userId:" + userId);
        if (controlNotSilencePush) {
            return NotVivoInstallRecordManager.getInstance().hasRecord(packageName);
        }
        return false;
    }

    public PushConfig2 getServerConfig() {
        // The same server config accessor is used by isCreateOperateChannelOff and
        // reportChannelModified.
        return ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext());
    }

    @Override
    public boolean hasNotifyChannelByPkg(IPushInterface.AppIdentity appIdentity, String str) {
        if (this.engineInterface != null) {
            return this.engineInterface.hasNotifyChannelByPkg(appIdentity, str);
        }
        AppLogger.error(TAG, "hasNotifyChannelByPkg IPushInterface is  null");
        return false;
    }

    @Override
    public boolean createPushChannelByPkg(IPushInterface.AppIdentity appIdentity) {
        if (this.engineInterface != null) {
            return this.engineInterface.createPushChannelByPkg(appIdentity);
        }
        AppLogger.error(TAG, "createPushChannelByPkg IPushInterface is  null");
        return false;
    }

    public boolean isPushServiceAvailable(Context context, Context context2) {
        // The result is that of FbeAdapter.migrateStorage on the two contexts, so every call runs
        // that step.
        return FbeAdapter.getInstance().migrateStorage(context, context2);

    }

    @Override
    public String getAppInstallOrigin(String packageName) {
        // No null check on the engine; the origin is logged and returned as is.
        String appInstallOrigin = engineInterface.getAppInstallOrigin(packageName);
        AppLogger.infoParts(TAG, "getAppInstallOrigin ==> packageName: ", packageName, " ; appInstallOrigin: ", appInstallOrigin);
        return appInstallOrigin;
    }

    @Override
    public void onReportMessages(int type, ArrayList<Map<String, Object>> paramList) {
        // Type and list are handed to SceneSignalManager with no logging or checks here.
        SceneSignalManager.getInstance().dispatchScene101Or102(type, paramList);
    }

    @Override
    public void onReportBundle(int eventType, Bundle bundle) {
        AppLogger.infoParts(TAG, "onOperationReport: bundle:", bundle, ";eventType:", eventType);
        TrackEventFactory.getInstance().reportOperation(eventType, bundle);
    }

    @Override
    public void onReportWithMap(long msgId, int eventType, Map<String, Object> params) {
        AppLogger.infoParts(TAG, "onMessageReport Message id:", msgId, ";mEventType: ", eventType, ";params", params);
        // Writes message_id and type into the caller's map, replacing any values already under
        // those keys, so the caller sees them afterwards. A null or unmodifiable map throws here
        // before anything is tracked.
        params.put("message_id", msgId);
        params.put("type", eventType);
        TrackEventFactory.getInstance().reportMessageTrack(eventType, params);
    }

    @Override
    public void onReportEvent(long msgId, int eventType, String dt, String packageName) {
        AppLogger.infoParts(TAG, "onNotificationTypeReport:packageName: ", "\u901a\u77e5\u680f->\u63a8\u9001\u5f15\u64ce: pkgname =", packageName, ";messageId:", msgId, ";dt:", dt, " eventType = ", eventType);
        AppLogger.record(PushCoreController.getInstance().getContext(), "\u901a\u77e5\u680f->\u63a8\u9001\u5f15\u64ce: pkgname =" + packageName + ";messageId:" + msgId + ";dt:" + dt + " eventType = " + eventType);
        // Only eventType reaches the click handler; msgId, dt and packageName go only into the log
        // and the record.
        NotifyCallbackManager.getInstance().getClickHandler().onClickEvent(eventType);
    }

    @Override
    public void onReportMessageList(int eventType, List<Map<String, Object>> paramList) {
        AppLogger.infoParts(TAG, "onMessageListReport\uff1a ", eventType, ";paramList:", paramList);
        TrackEventFactory.getInstance().reportNotifyEvent(eventType, paramList);
    }


    @Override
    public void onReportMap(int mEventType, Map<String, Object> paramMap) {
        AppLogger.infoParts(TAG, "onCustomEventReport\uff1a ", mEventType, ";params:", paramMap);
        // Like onReportWithMap, this writes type into the caller's map before tracking it.
        paramMap.put("type", mEventType);
        TrackEventFactory.getInstance().reportMessageEvent(mEventType, paramMap);
    }

    @Override
    public boolean isBootpageUserAuthorizationSwitchOn() {
        boolean isOn = engineInterface.isBootpageUserAuthorizationSwitchOn();
        AppLogger.info(TAG, "getBootpageUserAuthorizationSwitch ==> " + isOn);
        return isOn;
    }

    @Override
    public int getState() {
        // No null check; this needs the engine to exist.
        int state = this.engineInterface.getState();
        AppLogger.infoParts(TAG, "getState ==> ", state);
        return state;
    }

    @Override
    public void cancelNotifications(String[] strArr) {
        // With no engine this is a silent no-op.
        if (this.engineInterface != null) {
            this.engineInterface.cancelNotifications(strArr);
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        if (this.engineInterface != null) {
            // Any Throwable from the engine is logged and reported as error 10 with its stack
            // trace, then null is returned. That is the same value as when the engine is absent.
            try {
                return engineInterface.getActiveNotifications();
            } catch (Throwable e) {
                AppLogger.error(TAG, "getActiveNotifications() error: " + e);
                ExceptionMsgReporter.reportError(10, AppLogger.stackTraceString(e));
            }
        }
        return null;
    }

    @Override
    public String getGroupKey(StatusBarNotification statusBarNotication) {
        if (this.engineInterface != null) {
            return this.engineInterface.getGroupKey(statusBarNotication);
        }
        return null;
    }

    @Override
    public int getSystemNotifyStyle() {
        if (this.engineInterface != null) {
            return this.engineInterface.getSystemNotifyStyle();
        }
        AppLogger.error(TAG, "getSystemNotifyStyle() error, mIPushInterface is null!!!");
        // -1 marks an absent engine, separate from any style value the engine returns.
        return -1;
    }

    @Override
    public String getSecuritySdkToken() {
        if (this.engineInterface == null) {
            AppLogger.error(TAG, "getSecuritySdkToken null");
            // An empty string stands for an absent engine, so callers cannot tell it apart from an
            // empty token returned by the engine.
            return "";
        }
        return this.engineInterface.getSecuritySdkToken();
    }

    @Override
    public boolean isSupportAdExposeReport() {
        if (this.engineInterface == null) {
            AppLogger.error(TAG, "isSupportAdExposeReport, interface is null");
            return false;
        }
        return this.engineInterface.isSupportAdExposeReport();
    }

    @Override
    public void registerReportListener(IPushInterface.ReportListener reportListener) {
        // No null check; used by registerListeners.
        engineInterface.registerReportListener(reportListener);
    }

    public void startEngine() {
        // Runs FbeAdapter.onFirstLocked; the engine is not called.
        FbeAdapter.getInstance().onFirstLocked();
    }

    public void stopEngine() {
        // Runs FbeAdapter.onFirstUnlocked; the engine is not called.
        FbeAdapter.getInstance().onFirstUnlocked();
    }

    public void findPhoneNoNetTrace(int i) {
        AppLogger.infoParts(TAG, "findPhoneNoNetTrace ==> ", i);
        // The value goes straight to VirtualSimNetManager.setVirtualSimStatus.
        VirtualSimNetManager.getInstance().setVirtualSimStatus(i);
    }

    public void reportEngineTampering(ErrorReportInfo errorReportInfo, Context context) {
        // The checks run in order: null arguments, offline reporting allowed, complete info, then
        // the one-day window. Each failure returns without reporting.
        if (errorReportInfo == null || context == null) {
            return;
        }

        if (!ReporterCenter.getInstance().isOfflineReportAllowed()) {
            return;
        }

        if (!errorReportInfo.isValid()) {
            AppLogger.info(TAG, "onEngineTampering Incomplete parameters");
            return;
        }

        // A default of 0 means nothing has been uploaded yet, so the first call always passes the
        // window check.
        long latest = PreferenceUtils.getInstance().getLong("engine_tampering_latest_upload_date", 0L);
        long now = System.currentTimeMillis();
        // Example: a last upload 10 hours ago gives 36,000,000 ms, below 86,400,000, so nothing is
        // sent. At 25 hours it gives 90,000,000 and the report goes out. A stored time later than
        // now gives a negative distance and also skips.
        long distance = now - latest;

        // At most one report per day
        if (distance < 86400000L) {
            AppLogger.info(TAG, "onEngineTampering There are report records");
            return;
        }

        AppLogger.info(TAG, "onEngineTampering report");

        // Error code 103 and the session client id are written into the caller's object before
        // toMap, so the caller's info is changed.
        errorReportInfo.setErrorCode(String.valueOf(103));
        errorReportInfo.setClientId(DependencyManager.getInstance().getSessionManager().getClientId());
        OfflineMessage offline = new OfflineMessage("00076|050", errorReportInfo.toMap());
        ReportManager.getInstance().reportMessage(offline);

        // The timestamp is stored only after reportMessage returns, so an exception while
        // reporting leaves the window open for the next call.
        PreferenceUtils.getInstance().putLong("engine_tampering_latest_upload_date", System.currentTimeMillis());

    }

    @Override
    public boolean callNotificationFrameCustomizeInterface(int type, Bundle extras) {
        AppLogger.info(TAG, "callNotificationFrameCustomizeInterface:" + type);
        if (engineInterface != null){
            return engineInterface.callNotificationFrameCustomizeInterface(type, extras);
        }
        return false;
    }


    @Override
    public int updateCornerMarker(String str, IPushInterface.AppIdentity appIdentity, int count, int type) {
        // Returns -1 without calling the engine when the engine is absent, the package name is
        // empty or count is negative. A count of 0 is passed through.
        if (this.engineInterface == null || TextUtils.isEmpty(appIdentity.getPackageName()) || count < 0) {
            AppLogger.error(TAG, "updateCornerMarker error [mIPushInterface == null || TextUtils.isEmpty(pkg) || count < 0]");
            return -1;
        } else {
            return this.engineInterface.updateCornerMarker(str, appIdentity, count, type);
        }
    }


    public int updateCornerMarkerAndReport(String str, IPushInterface.AppIdentity AppIdentity, int i, int type) {
        int updateCornerMarker = updateCornerMarker(str, AppIdentity, i, type);
        // Reports function id 1 with the package, user and result, including -1 from the guard.
        FuncReporter.report(1, str, AppIdentity.getUserId(), updateCornerMarker, null);
        return updateCornerMarker;
    }

    @Override
    public int addCornerMarker(String str, IPushInterface.AppIdentity appIdentity, int count) {
        // Unlike updateCornerMarker, no count check is made, so a negative count reaches the
        // engine.
        if (this.engineInterface == null || TextUtils.isEmpty(appIdentity.getPackageName())) {
            AppLogger.error(TAG, "addCornerMarker error [mIPushInterface == null || TextUtils.isEmpty(pkg)]");
            return -1;
        } else {
            return this.engineInterface.addCornerMarker(str, appIdentity, count);
        }
    }

    public int addCornerMarkerAndReport(String str, IPushInterface.AppIdentity AppIdentity, int i) {
        int addCornerMarker = addCornerMarker(str, AppIdentity, i);
        // Same as updateCornerMarkerAndReport but reports function id 0.
        FuncReporter.report(0, str, AppIdentity.getUserId(), addCornerMarker, null);
        return addCornerMarker;
    }

    public void completeBootState(){
        AppLogger.info(TAG, "completedTheBootState start ");
        // Setup kept the connection shut (push state 3); with it complete, a connect is asked for.
        Context context = PushCoreController.getInstance().getContext();
        // The command is addressed to this app's own package through PushRegistrar.
        PushRegistrar.sendCommand(context, context.getPackageName(), new ConnectCommand());

    }

    @Override
    public boolean isInBootGard() {
        // No null check, so this needs the engine to exist.
        boolean isInBoot = this.engineInterface.isInBootGard();
        AppLogger.infoParts(TAG, "isInBootGardByEng ==> ", isInBoot);
        return isInBoot;
    }

    @Override
    public boolean isSupportOriginNotification() {
        // As in the other isSupport... queries below, false covers both an unsupported feature and
        // an absent engine.
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportOriginNotification();
            AppLogger.infoParts(TAG, "is support originNotification show ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support originNotification show  because pushInterface is null");
        return false;
    }

    @Override
    public boolean isSupportReplaceIcon() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportReplaceIcon();
            AppLogger.infoParts(TAG, "is support replace icon ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support replace icon because pushInterface is null");
        return false;
    }

    @Override
    public boolean isSupportDefaultExpand() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportDefaultExpand();
            AppLogger.infoParts(TAG, "is support default expand ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support default expand because pushInterface is null");
        return false;
    }

    @Override
    public boolean isSupportObmeRix() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportObmeRix();
            AppLogger.infoParts(TAG, "is support silent inquiry ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support silent inquiry because pushInterface is null");
        return false;
    }

    @Override
    public boolean isSupportPullDownEvent() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportPullDownEvent();
            AppLogger.infoParts(TAG, "is support pullDown ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support pullDownEvent because pushInterface is null");
        return false;
    }

    @Override
    public boolean isSupportVivoCustomViewStyle() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportVivoCustomViewStyle();
            AppLogger.noticeParts(TAG, "isSupportVivoCustomViewStyle ", result);
            return result;
        }
        return false;
    }

    @Override
    public boolean isSupportVosNotificationEvent() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportVosNotificationEvent();
            AppLogger.infoParts(TAG, "is support vos notification event ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support vos notification event because pushInterface is null");
        return false;
    }

    @Override
    public boolean isSupportReportButtonClick() {
        if (this.engineInterface != null) {
            boolean result = this.engineInterface.isSupportReportButtonClick();
            AppLogger.infoParts(TAG, "is support report button click ? ", result);
            return result;
        }
        AppLogger.info(TAG, "not support report button click because pushInterface is null");
        return false;
    }

    @Override
    public int increaseFrequency(int number) {
        AppLogger.infoParts(TAG, "increaseFrequency: ", number);
        // No null check; the engine's result is returned unchanged.
        return engineInterface.increaseFrequency(number);
    }

    @Override
    public int getOriginalNotificationVersion() {
        if (this.engineInterface != null) {
            int originNotificationVersion = this.engineInterface.getOriginalNotificationVersion();
            AppLogger.infoParts(TAG, "getOriginalNotificationVersion ", originNotificationVersion);
            return originNotificationVersion;
        }
        AppLogger.info(TAG, "not support getOriginalNotificationVersion because pushInterface is null");
        // 0 is returned when the engine is absent.
        return 0;
    }

    @Override
    public int getSuperXNotificationVersion() {
        if (this.engineInterface != null) {
            int superXNotificationVersion = this.engineInterface.getSuperXNotificationVersion();
            AppLogger.infoParts(TAG, "getSuperXNotificationVersion ", superXNotificationVersion);
            return superXNotificationVersion;
        }
        AppLogger.info(TAG, "not support getSuperXNotificationVersion because pushInterface is null");
        return 0;
    }

    public void registerListeners(){
        // Registers this object as push-state, app-config and report listener, plus the stored
        // separated-app listener. The first three forward without a null check, so call this only
        // once the engine exists.
        registerPushStateChangeListener(this);
        registerAppPushConfigChangeListener(this);
        registerReportListener(this);
        registerSeparatedAppEventListener(separatedAppEventListener);
    }

    @Override
    public MessageIdentity getMessageByNotifyId(int i, int i2, String str) {
        // No null check; the lookup result is logged with its three arguments.
        MessageIdentity messageByNotifyId = this.engineInterface.getMessageByNotifyId(i, i2, str);
        AppLogger.infoParts(TAG, "getMessageByNotifyId ==> ", messageByNotifyId, " userId= ", i, " notifyId= ", i2, " ap ", str);
        return messageByNotifyId;
    }

    @Override
    public long getNewPhoneActiveTime(){
        if (engineInterface != null) {
            // 0 stands for an absent engine.
            return engineInterface.getNewPhoneActiveTime();
        }
        return 0;
    }

    public boolean isPackageBlocked(String str){
        // Answered by LocalNotificationControlManager alone, not by the engine.
        return LocalNotificationControlManager.getInstance().isAppLocalControlled(str);
    }

    @Override
    public int getArdAppStatus() {
        if (engineInterface != null) {
            return engineInterface.getArdAppStatus();
        }
        return 0;
    }

    @Override
    public int getPushSupportVersion() {
        int pushSupportVersion = this.engineInterface.getPushSupportVersion();
        AppLogger.infoParts(TAG, "getPushSupportVersion ==> ", pushSupportVersion);
        return pushSupportVersion;
    }


    @Override
    public void sendFlowData(FlowDataItem item) {
        // item.toString() runs before forwarding, so a null item throws before the engine is
        // called.
        AppLogger.infoParts(TAG, "FlowDataItem : ", item.toString());
        engineInterface.sendFlowData(item);
    }

    @Override
    public void sendMessage(IPushInterface.Message message, IPushInterface.HandleResultListener resultListener) {
        // The engine is called first; the log line handles a null message by printing null.
        this.engineInterface.sendMessage(message, resultListener);
        AppLogger.infoParts(TAG, "sendMessage ==> ", message == null ? "null" : message.toString());
    }

    @Override
    public void undoMessage(long msgId, int notifyId, final IPushInterface.HandleResultListener resultListener) {
        this.engineInterface.undoMessage(msgId, notifyId, resultListener);
        AppLogger.infoParts(TAG, "undoMessage ==> ", msgId);
    }

    @Override
    public void undoMessage(long msgId, int msgSeqId, int notifyId, String ap, IPushInterface.HandleResultListener resultListener){
        this.engineInterface.undoMessage(msgId, msgSeqId, notifyId, ap, resultListener);
        AppLogger.infoParts(TAG, "undoMessage ==> ", msgId, " userId= ", msgSeqId, " notifyId= ", notifyId, " ap ", ap);
    }

    @Override
    public void undoMessage(int notifyId, String packageName, int userId, IPushInterface.HandleResultListener resultListener) {
        this.engineInterface.undoMessage(notifyId, packageName, userId, resultListener);
        AppLogger.infoParts(TAG, "undoMessage ==> ", notifyId, " userId= ", userId, " packageName= ", packageName);
    }

    @Override
    public int getChannelImportance(AppIdentity appIdentity, int mode) {
        if (engineInterface == null) {
            AppLogger.error(TAG, "engine is not init");
            return -1;
        }

        // -1 marks an absent engine.
        return engineInterface.getChannelImportance(appIdentity, mode);

    }

    @Override
    public void onNotificationReport(StatusBarNotification notification, int pushModel, long pushTime) {
        AppLogger.info(TAG, "onNotificationPosted");
        // The work runs on a pool thread, so the caller gets no result or error back. The
        // connection manager matches the notification before LocalNotificationControlManager sees
        // it.
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                DependencyManager.getInstance().getConnectionManager().matchesNotification(notification, pushModel, pushTime);
                LocalNotificationControlManager.getInstance().onNotificationPosted(notification, pushModel, pushTime);
            }
        });
    }

    @Override
    public void onNotificationClick(final StatusBarNotification sbn, final int pushModel, final long pushTime, final int localNotifyId) {
        AppLogger.infoParts(TAG, "onNotificationRemove ", localNotifyId);
        // Both handlers run in this order on a pool thread. The parameters are final so the
        // anonymous Runnable can capture them.
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                LocalNotificationControlManager.getInstance().onNotificationFiltered(sbn, pushModel, pushTime, localNotifyId);
                FixExposeManager.getInstance().onNotificationRemoveByFramework(sbn, pushModel, pushTime, localNotifyId);
            }
        });
    }

    /**
     * Return codes: -1 means no context, -2 non-positive bytes, -3 no report message built, and 0
     * queued. Example: flowBytes 0 returns -2 before any params are built.
     */
    public int reportFlow(long flowBytes) {
        AppLogger.infoParts(TAG, "onFlowReport: flowBytes:", flowBytes);
        AppLogger.record(PushCoreController.getInstance().getContext(), "onFlowReport: flowBytes:" + flowBytes);
        Context context = PushCoreController.getInstance().getContext();
        if (context == null) {
            AppLogger.error(TAG, "onFlowReport error, context is null");
            return -1;
        }
        if (flowBytes <= 0) {
            AppLogger.error(TAG, "onFlowReport error, flowBytes is <= 0");
            return -2;
        }
        // The guard above keeps flowBytes positive, so buildFlowReportParams cannot return null
        // here.
        HashMap<String, String> params = buildFlowReportParams(flowBytes, DependencyManager.getInstance().getSessionManager().getClientId());
        // Report type 9 selects the message ReportMsgFactory builds from these params.
        ReportMsg reportMsg = ReportMsgFactory.createMsg(context, 9, params);
        if (reportMsg != null) {
            ReportManager.getInstance().reportMessage(reportMsg);
            return 0;
        }
        AppLogger.error(TAG, "onFlowReport error, ReportMsg object is null");
        return -3;
    }

    /**
     * Returns a raw map of four strings: fz holds the byte count, csv a fixed 6800, then
     * client_id, and type holds 5. Example: 1024 bytes gives fz "1024". Non-positive input returns
     * null.
     */
    public HashMap buildFlowReportParams(long flowBytes, String clientId) {
        if (flowBytes <= 0) {
            return null;
        }

        HashMap params = new HashMap();
        String flowBytesStr = String.valueOf(flowBytes);
        params.put("fz", flowBytesStr);
        String t = String.valueOf(6800L);
        params.put("csv", t);
        params.put("client_id", clientId);
        String type = String.valueOf(5);
        params.put("type", type);
        return params;
    }

    @Override
    public void onPushStateChanged(int newState) {
        AppLogger.noticeParts(TAG, "onPushStateChanged ==> ", newState);
        Context context = PushCoreController.getInstance().getContext();
        if (context == null) {
            AppLogger.exception(TAG, "context is null", new Throwable());
            return;
        }
        // State 0 sends a PushStateInfo command to this package. Any other state stops the push
        // service for this package. A null context above only logs with a stack trace.
        if (newState != 0) {
            PushServiceStopper.stopPushService(context, context.getPackageName());
        } else {
            PushStateInfo stateInfo = new PushStateInfo();
            PushRegistrar.sendCommand(context, context.getPackageName(), stateInfo);
        }
    }

    @Override
    public void onAppPushConfigChanged(IPushInterface.AppIdentity appIdentity, int newConfig) {
        AppLogger.infoParts(TAG, "onConfigResult ==> ", appIdentity.getPackageName(), " ;   userId   ==> ", appIdentity.getUserId(), " config ==> ", newConfig);
        // Only a message-read report is sent for the identity; newConfig is logged and not
        // otherwise used.
        PushReportClient.getInstance().reportMessageRead(appIdentity);
    }

    @Override
    public void onUncaughtException(Thread thread, Throwable throwable) {
        // The whole body, including the prefs write, is inside try. A failure while saving the
        // crash text is logged rather than thrown out of the handler.
        try {
            String errMsg = "thread" + " = " + thread + " error: " + AppLogger.stackTraceString(throwable);
            AppLogger.infoParts(TAG, " onUncaughtException errMsg " , errMsg);
            DependencyManager.getInstance().getPrefs().setUncaughtExceptionContent(errMsg);
            AppLogger.info(TAG, " onUncaughtException errMsg \u6267\u884c\u5b8c\u6210 ");
        } catch (Throwable e) {
            AppLogger.exception(TAG, " onUncaughtException ", e);
        }
    }

    @Override
    public void onReport(String pkg, int reportId, int type, Map<String, Object> params) {
        AppLogger.infoParts(TAG, "onShieldChange:packageName: ", pkg, ";params:", params, ";mStatus: ", reportId, ";shieldType:", type);
        // All four values go unchanged to the main controller's onShieldChanged.
        DependencyManager.getInstance().getMainController().onShieldChanged(pkg, reportId, type, params);
    }


    @Override
    public boolean isAppSilenceOpen(AppIdentity appIdentity) {
        if (engineInterface != null) {
            // false stands for both an absent engine and silence being off.
            return engineInterface.isAppSilenceOpen(appIdentity);
        }
        return false;
    }

    @Override
    public boolean killPkgByAbe(String packageName, int i) {
        // false is returned for an absent engine without trying the kill.
        if (engineInterface == null) {
            AppLogger.error(TAG, "killPkgByAbe is not init");
            return false;
        }

        boolean result = engineInterface.killPkgByAbe(packageName, i);
        AppLogger.infoParts(TAG, "killPkgByAbe ? ", result);
        return result;

    }

    @Override
    public boolean isSupportKillPkg() {
        if (engineInterface == null) {
            AppLogger.error(TAG, "isSupportKillPkg is not init");
            return false;
        }
        boolean result = engineInterface.isSupportKillPkg();
        AppLogger.infoParts(TAG, "isSupportKillPkg ? ", result);
        return result;

    }

    @Override
    public void onPackageRestart() {
        // Silent no-op when the engine is absent.
        if (engineInterface != null) {
            AppLogger.info(TAG, "onPackageRestart");
            engineInterface.onPackageRestart();
        }
    }

    @Override
    public void onSwitchEnv(int i, int i2) {
        if (engineInterface != null) {
            engineInterface.onSwitchEnv(i, i2);
        }
    }

    public void setAppSilenceState(String packageName, int userId) {
        // Writes record value 2 for the package and user. isAppSilenced tests for exactly that
        // value, so the two pair up.
        NotVivoInstallRecordManager.getInstance().putRecord(packageName, userId, 2);
    }

    @Override
    public boolean isSupportOpenAppNotifySwitch() {
        // No null check on the engine.
        return engineInterface.isSupportOpenAppNotifySwitch();
    }

    @Override
    public void onAppSwitchesChanged(boolean status, Map<String, Boolean> positionMap, Map<String, Boolean> sceneMap) {
        AppLogger.infoParts(TAG, "onOriginSwitchStatusChange\uff1a ", status, " ;" + positionMap, ";sceneMap:", sceneMap);
        // If either map has 200 or more entries, the whole report is dropped. Otherwise value
        // always holds the status, and each array is added only when non-empty.
        if (positionMap.size() >= 200 || sceneMap.size() >= 200) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("value", String.valueOf(status));
        // Example: positionMap {a=true} gives position_value [{"positionId":"a","isOpen":true}].
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, Boolean> entry : positionMap.entrySet()) {
            String positionId = entry.getKey();
            Boolean isOpen = entry.getValue();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("positionId", positionId);
                jsonObject.put("isOpen", isOpen);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray jsonArray2 = new JSONArray();
        for (Map.Entry<String, Boolean> entry : sceneMap.entrySet()) {
            String sceneId = entry.getKey();
            Boolean isOpen = entry.getValue();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sceneId", sceneId);
                jsonObject.put("isOpen", isOpen);
                jsonArray2.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonArray.length() > 0) {
            params.put("position_value", jsonArray.toString());
        }
        if (jsonArray2.length() > 0) {
            params.put("scene_value", jsonArray2.toString());
        }

        ReporterCenter.getInstance().report(ReportMsgFactory.createEvent("00270|050", params, false));
    }

    public void reportChannelModified(String pkgName, int userId, NotificationChannel channel, int type) {
        // Empty package names, null channels and the package named android are dropped before any
        // user check.
        if (TextUtils.isEmpty(pkgName) || channel == null || "android".equals(pkgName)) {
            AppLogger.error(TAG, "onNotificationChannelModified return:pkg:" + pkgName + " user channel:" + channel);
            return;
        }
        // Only the own user and user 999 pass. Example: with own user 0, userId 10 returns here.
        int myUserId = getInstance().getMyUserId();
        if (userId != myUserId && userId != 999) {
            return;
        }
        // For userId 999 the work runs only when the own user is 0, while the own user id always
        // passes. Example: own user 10 with userId 999 drops the event.
        if (userId != 999 || getInstance().getMyUserId() == 0) {
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread. A null AppInfo ends the work before any listener is
                    // told.
                    AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(pkgName, userId);
                    if (appInfo == null) {
                        AppLogger.info(TAG, "appInfo is null");
                        return;
                    }
                    // Every non-null cached listener, the command sender and the local control
                    // manager learn of the change before the report filters. They are told even
                    // when no report is sent.
                    for (ChannelUpdateListener listener : ListenerRegistry.getInstance().getChannelUpdateCache().getItems()) {
                        if (listener != null) {
                            listener.onChannelUpdated(pkgName, userId, channel, type);
                        }
                    }
                    // The modifySource value returned by the command sender is carried into the
                    // report.
                    int modifySource = DependencyManager.getInstance().getCommandSender().onChannelImportanceChanged(pkgName, userId, channel, type);
                    AppLogger.infoParts(TAG, "modifySource:", modifySource);
                    LocalNotificationControlManager.getInstance().onNotificationChannelModified(pkgName, userId, channel, type);
                    PushConfig2 pushConfig = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext());
                    // System apps are reported only when the server allows system-app channel
                    // reports or lists the package in its white list.
                    if (appInfo.isSystemFlag() && !pushConfig.isReportSystemAppChannel() && !pushConfig.getSystemAppChannelNotifyReportWhiteList().contains(appInfo.getPkgName())) {
                        AppLogger.info(TAG, "not need report\uff1a" + pkgName);
                        return;
                    }
                    // Changes seen while the current user is in the background are not reported.
                    if (!MultiUserManager.isCurrentUserForeground()) {
                        AppLogger.notice(TAG, "not foreground user ,not need report");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("pkg", pkgName);
                    params.put("userid", String.valueOf(userId));
                    // Channel id, name and importance are added only on API 26 and up, where
                    // NotificationChannel exists.
                    if (Build.VERSION.SDK_INT >= 26) {
                        params.put("channel_ID", channel.getId());
                        params.put("channel_name", String.valueOf(channel.getName()));
                        params.put("channel_level", String.valueOf(channel.getImportance()));
                    }
                    params.put("modify_type", String.valueOf(type));
                    // is_silence is 1 when the package has no install record and 0 when it has
                    // one.
                    params.put("is_silence", String.valueOf(!NotVivoInstallRecordManager.getInstance().hasRecord(pkgName) ? 1 : 0));
                    params.put("modifySource", String.valueOf(modifySource));
                    ReporterCenter.getInstance().report(ReportMsgFactory.createEvent("00471|050", params, false));
                }
            });
        }
    }

    /**
     * Null keys and null values are skipped, and the rest go through String.valueOf. A null or
     * empty input gives an empty map, never null.
     */
    public HashMap<String, String> toStringMap(Map<String, Object> info) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (info != null && !info.isEmpty()) {
            for (Map.Entry<String, Object> entry : info.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (!(key == null || value == null)) {
                    hashMap.put(key, String.valueOf(value));
                }
            }
        }
        return hashMap;
    }


    public boolean isAppSilenced(String packageName, int userId) {
        // True only for record value 2, the value setAppSilenceState writes.
        return NotVivoInstallRecordManager.getInstance().getRecordInt(packageName, userId) == 2;
    }

    public void reportChannelFix(Map<String, String> map) {
        AppLogger.notice(TAG, "reportChannelFixResult params " + map);
        // Keeps reporting off the main thread: from the main thread it moves to the pool, and from
        // any other thread it reports inline. The map is passed on as is.
        if (ThreadPools.isMainThread()) {
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    ReporterCenter.getInstance().report(ReportMsgFactory.createEvent("00478|050", map, false));
                }
            });
        } else {
            ReporterCenter.getInstance().report(ReportMsgFactory.createEvent("00478|050", map, false));
        }
    }

    /**
     * Rebuilds a message from the cached copy of a notification in steps: cached entry, arrived
     * command, a send task chosen by the entry's skip type, then an intent. A null at any step
     * logs and returns null.
     */
    public IPushInterface.Message getNotifyMessage(String packageName, int notifyId) {
        MessageStore.StoredMessage storedMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext())
                .getMessageCache().getMessage(packageName, notifyId);
        if (storedMessage == null) {
            AppLogger.info(TAG, "getNotifyMessage: storedMessage is null");
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        OnNotifyArrivedCommand command = CommandCreater.createNotifyArrivedSendCommand(storedMessage);
        if (command == null) {
            AppLogger.info(TAG, "getNotifyMessage: command is null");
            return null;
        }
        int skipType = storedMessage.getSkipType();
        ReporterCenter reporterCenter = ReporterCenter.getInstance();
        DeviceInfoProvider deviceInfoProvider = DependencyManager.getInstance().getCoreSettings();
        PushConfig2 serverConfig = DependencyManager.getInstance().getServerConfig();
        BaseFakeNoticeSendTask sendTask = BaseFakeNoticeSendTask.createTask(skipType, context, storedMessage.getAppPackage(), command,
                reporterCenter, DependencyManager.getInstance().getConfigHolder(), deviceInfoProvider, serverConfig);
        if (sendTask == null) {
            AppLogger.info(TAG, "getNotifyMessage: notifyDistributionTask is null");
            return null;
        }
        // getErrorCode builds the intent that createIntent returns.
        sendTask.getErrorCode();
        Intent intent = sendTask.createIntent();
        if (intent != null) {
            // The trailing true is passed to createFakeNotifyMsg, and a null result from it is
            // returned as null.
            IPushInterface.Message message = MessageFactory.createFakeNotifyMsg(context, storedMessage.getAppPackage(), command, intent, true);
            if (message != null) {
                // No-clear time is set to 0 on the built message before it is returned.
                message.setNoClearTime(0);
            }
            return message;
        }
        AppLogger.error(TAG, "getNotifyMessage: intent is null");
        return null;
    }



    @Override
    public NotificationChannelGroup getNotificationChannelGroup(String str, String str2, int i) {
        AppLogger.info(TAG, "getNotificationChannelGroup:" + str + " pkg:" + str2 + " uid:" + i);
        // Returns null when the engine is absent.
        if (engineInterface != null) {
            return engineInterface.getNotificationChannelGroup(str, str2, i);
        }
        return null;
    }

    @Override
    public boolean createNotificationChannelGroupForPackage(String pkgName, int uid, int type) {
        AppLogger.info(TAG, "createNotificationChannelGroupForPackage() called with: pkgName = [" + pkgName + "], uid = [" + uid + "], type = [" + type + "]");
        // false stands for an absent engine as well as a failed creation.
        if (engineInterface != null) {
            return engineInterface.createNotificationChannelGroupForPackage(pkgName, uid, type);
        }
        return false;
    }



    @Override
    public boolean updateNotificationChannelForPackage(String pkg, int uid, NotificationChannel channel) {
        AppLogger.info(TAG, "updateNotificationChannelForPackage() called with: pkg = [" + pkg + "], uid = [" + uid + "], channel = [" + channel + "]");
        // false stands for an absent engine as well as a failed update.
        if (engineInterface != null) {
            return engineInterface.updateNotificationChannelForPackage(pkg, uid, channel);
        }
        return false;
    }

    @Override
    public Object getNotificationChannel(String pkgName, Integer mode, String channelId) {
        if (engineInterface != null) {
            return engineInterface.getNotificationChannel(pkgName, mode, channelId);
        }
        return null;
    }

    @Override
    public List<NotificationChannel> getNotificationChannelsForPackage(String packageName, Integer mode, boolean isLogical) {
        AppLogger.info(TAG, "getNotificationChannelsForPackage pkg:" + packageName + " uid:" + mode + " includeDeleted:" + isLogical);
        // Returns null, not an empty list, when the engine is absent.
        if (engineInterface != null) {
            return engineInterface.getNotificationChannelsForPackage(packageName, mode, isLogical);
        }
        return null;
    }

    @Override
    public NotificationChannel getChannelInfo(AppIdentity AppIdentity, int channelId) {

        // Returns null when the engine is absent.
        if (engineInterface == null) {
            AppLogger.error(TAG, "engine is not init");
            return null;
        }
        return engineInterface.getChannelInfo(AppIdentity, channelId);
    }

    @Override
    public boolean isGroupModifyFromFramework() {
        if (engineInterface == null) {
            AppLogger.error(TAG, "engine is not init");
            return false;
        }

        boolean result = engineInterface.isGroupModifyFromFramework();
        AppLogger.infoParts(TAG, "isGroupModifyFromFramework ? ", result);
        return result;
    }

    @Override
    public HashSet<String> getPackagesByUid(int uid) {
        // No null check on the engine. A null result is logged as size 0 and returned as is.
        HashSet<String> result = engineInterface.getPackagesByUid(uid);
        AppLogger.infoParts(TAG, "getPackagesByUid size ",
                result == null ? 0 : result.size());
        return result;
    }

    @Override
    public List<String> getVpushChannelList() {
        if (engineInterface != null) {
            return engineInterface.getVpushChannelList();
        }
        return null;
    }

    @Override
    public Map<IPushInterface.AppIdentity, Integer> getShieldInfos(Set<IPushInterface.AppIdentity> AppIdentities) {
        // No null check on the engine. The whole map is logged, or a fixed line when it is null.
        Map<AppIdentity, Integer> result = engineInterface.getShieldInfos(AppIdentities);
        if (result != null) {
            AppLogger.info(TAG, result.toString());
        } else {
            AppLogger.info(TAG, "getShieldInfos is null");
        }
        return result;
    }

    @Override
    public Map<AppIdentity, NotificationFlags> getChannelShieldInfos(Set<IPushInterface.AppIdentity> AppIdentities) {
        Map<AppIdentity, NotificationFlags> result = engineInterface.getChannelShieldInfos(AppIdentities);
        if (result != null) {
            AppLogger.info(TAG, result.toString());
        } else {
            AppLogger.info(TAG, "getChannelShieldInfos is null");
        }
        return result;
    }

    @Override
    public int getUserLockedFields(Object notificationChannel) {
        AppLogger.info(TAG, "getUserLockedFields notificationChannel:" + notificationChannel);
        // -1 stands for an absent engine.
        return engineInterface != null ? engineInterface.getUserLockedFields(notificationChannel) : -1;
    }

    public void reportPushChannelResult(int result, String packageName, int userId, String channelId, int mode) {
        AppLogger.infoParts(TAG, "updatePushChannelResultCall", "scene=", result, " pkg=", packageName, " userId=", userId, " channelId=", channelId, " importance=", mode);
        // All values are passed to saveChannelChange with a trailing fixed 1; mode is logged under
        // the label importance.
        DependencyManager.getInstance().getCommandReceiver().saveChannelChange(result, packageName, userId, channelId, mode, 1);
    }


}
