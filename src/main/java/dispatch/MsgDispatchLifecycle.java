/*
 * Tracks pass-through messages per app and controls what happens around the time an app is pulled
 * up. onMsgStartDispatch records the latest qualifying message in a per-app
 * TransparentPullingState and schedules onTransparentMsgStartControl a margin before the pull-up
 * time. That step sends the message to a live, non-frozen app and schedules onMsgControlComplete
 * one margin later, which reports an outcome and, for an app that push woke up, may ask the system
 * to kill it. The map of states is shared by the timer tasks and the registered callbacks; each
 * stored message and task id lets stale timer runs detect that a newer message replaced theirs.
 */
package dispatch;

import android.os.Build;

import com.vivo.push.IPushInterface;
import com.vivo.push.UserPackageManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.notice.NoticeCallback;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sender.CommandSender;
import app.push.command.CommandCreater;
import app.push.command.OnMessageCommand;
import app.crypto.PemServiceManager;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.ListenerRegistry;
import push.appcheck.PushCheckClientApp;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;
import app.timer.Timer;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;

/**
 * 透传消息拉活控制
 */
public class MsgDispatchLifecycle implements NotifyListener, ClientCallback, NoticeCallback {


    private Timer timer;
    private DeviceInfoProvider deviceInfoProvider;
    private PushConfig2 pushConfig;
    private IPushInterface pushInterface;
    private PushCheckClientApp clientSupportChecker;
    private UserPackageManager userIdProvider;
    /**
     * 缓存拉活状态信息，当App进程被回收清除对应Flag
     */
    private ConcurrentHashMap<IPushInterface.AppIdentity, TransparentPullingState> transparentControlObjs =
            new ConcurrentHashMap<>();

    public MsgDispatchLifecycle(DeviceInfoProvider deviceInfoProvider,
                             Timer timer, PushConfig2 pushConfig, IPushInterface pushInterface, PushCheckClientApp clientSupportChecker, UserPackageManager userIdProvider) {
        // Registration happens before the fields are assigned, so a callback arriving in that
        // window sees null dependencies.
        ListenerRegistry.getInstance().getClientCallbackCache().register(this);
        ListenerRegistry.getInstance().getNoticeCache().register(this);
        this.deviceInfoProvider = deviceInfoProvider;
        this.timer = timer;
        this.pushConfig = pushConfig;
        this.pushInterface = pushInterface;
        this.clientSupportChecker = clientSupportChecker;
        this.userIdProvider = userIdProvider;
    }

    @Override
    public synchronized void onMsgStartDispatch(MessageStore.StoredMessage storedMessage) {

        if (storedMessage == null) {
            Logger2.d(TAG, "onMsgStartDispatch storedMessage isempty ");
            return;
        }
        Logger2.d(TAG, "onMsgStartDispatch msg = " + storedMessage.getMessageRecord() + " app = " + storedMessage.getSenderIdentity());

        // Control applies only when config enables it and the message's isBanned() is true;
        // dismissible and isSelected() messages are left alone.
        if (!pushConfig.isOpenTransparentMsgControl()) {
            Logger2.d(TAG, "onMsgStartDispatch Monitor close");
            return;
        }

        if (!storedMessage.isBanned()) {
            Logger2.d(TAG, "onMsgStartDispatch isNeedTransparentControl is false");
            return;
        }

        // react消息不做处理
        if (storedMessage.isDismissible()) {
            Logger2.d(TAG, "onMsgStartDispatch reactMessage not handle");
            return;
        }

        // 低配手机透传消息不做处理
        if (storedMessage.isSelected()) {
            Logger2.d(TAG, "onMsgStartDispatch isLowTransparentMsg not handle");
            return;
        }

        // 没有App信息直接return
        IPushInterface.AppIdentity appIdentity = storedMessage.getSenderIdentity();
        if (appIdentity == null || !appIdentity.isValid()) {
            Logger2.d(TAG, "onMsgStartDispatch appIdentity is empty " + appIdentity);
            return;
        }

        TransparentPullingState transparentControlObj = transparentControlObjs.get(appIdentity);

        if (transparentControlObj == null) {
            Logger2.d(TAG, "onMsgStartDispatch transparentControlObj is empty " + appIdentity);
            transparentControlObj = new TransparentPullingState();

            transparentControlObjs.put(appIdentity, transparentControlObj);
        }

        boolean isSurvive = deviceInfoProvider.isAppProcessAlive(appIdentity);

        if (!isSurvive) {
            Logger2.d(TAG, "onMsgStartDispatch app not survive = " + appIdentity);

            // The app was not running when the message arrived, so the message is treated as the
            // reason for waking it; onMsgControlComplete uses this flag to decide on killing.
            transparentControlObj.markPushWakeUp();
        }

        int progressTaskId = transparentControlObj.getTaskId();

        Logger2.d(TAG, "onMsgStartDispatch remove progressTaskId = " + progressTaskId);

        // A non-negative id means a task is still pending for an older message; it is cancelled so
        // only the newest message per app is tracked.
        if (progressTaskId >= 0) {
            timer.cancel(progressTaskId);
            transparentControlObj.clearStoredMessage();
        }

        transparentControlObj.setStoredMessage(storedMessage);

        // 在拉起时间之前预留控制时长
        long executionTime = storedMessage.getPullingUpTime() > pushConfig.getTransparentMsgControlRemainderTime() ?
                storedMessage.getPullingUpTime() - pushConfig.getTransparentMsgControlRemainderTime()
                : storedMessage.getPullingUpTime();
        int taskId = timer.schedule(new Runnable() {
            @Override
            public void run() {
                // The message and identity are captured so that the task can later check they are
                // still the ones stored.
                MsgDispatchLifecycle.this.onTransparentMsgStartControl(storedMessage, appIdentity);
            }
        }, executionTime);
        Logger2.d(TAG, "onMsgStartDispatch executionTime=  " + executionTime + "  "
                + "msg is = " + storedMessage.getMessageRecord() + " taskid = " + taskId);

        transparentControlObj.setTaskId(taskId);
    }

    @Override
    public void onPullingUp(boolean isPullingUpSucess, MessageStore.StoredMessage storedMessage) {
        if (isPullingUpSucess) {
            // Low-end (isSelected()) messages get no keep-alive note even on a successful pull-up.
            if (storedMessage.isSelected()) {
                Logger2.d(TAG, "isLowTransparentMsg not keepAlive");
                return;
            }
            PemServiceManager.getInstance().noteNoKillMinutes(storedMessage.getAppPackage(), storedMessage.getPullingUpTime());
        }
    }

    @Override
    public void onNoticeStart(String packageName, int pid, int uid) {
        // The user id comes from the uid, so the same package under different users has separate
        // states.
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(packageName, userIdProvider.getUserId(uid));
        if (!appIdentity.isValid()) {
            Logger2.d(TAG, "onPrecessDied appIdentity is empty " + appIdentity);
            return;
        }

        // If the observer still sees the package alive, its flags are kept.
        if (AbeProcessObserver.getInstance().isSurviveByPkgName(appIdentity)) {
            Logger2.d(TAG, "appIdentity is survive: " + appIdentity);
            return;
        }

        TransparentPullingState transparentControlObj = transparentControlObjs.get(appIdentity);
        if (transparentControlObj != null) {
            transparentControlObj.clearFlags();
            Logger2.d(TAG, "onPrecessDied appIdentity is " + appIdentity + " transparentControlObj =" + transparentControlObj.toString());

        }
    }

    @Override
    public void onNoticeStop(String packageName, int pid, int uid) {

    }

    @Override
    public synchronized void onForegroundActivitiesChange(IPushInterface.AppIdentity appIdentity) {
        if (appIdentity == null || !appIdentity.isValid()) {
            Logger2.d(TAG, "onForegroundActivitiesChange appIdentity is empty " + appIdentity);
            return;
        }
        TransparentPullingState transparentControlObj = transparentControlObjs.get(appIdentity);
        if (transparentControlObj != null) {
            // The foreground flag is only ever set to true here; apps with no tracked state are
            // ignored.
            transparentControlObj.setProcessForeground(true);
        }
        Logger2.d(TAG, "onForegroundActivitiesChange appIdentity is " + appIdentity + " " +
                "transparentControlObj =" + (transparentControlObj == null ? "is empty" : transparentControlObj.toString()));
    }

    private boolean isFrozenPackage(IPushInterface.AppIdentity appIdentity) {
        if (appIdentity == null || !appIdentity.isValid()) {
            Logger2.d(TAG, "isFrozenPackage error appIdentity = " + appIdentity);
            return false;
        }
        boolean isFrozen = false;
        // When app info is known the frozen check uses its uid; otherwise it falls back to the
        // package name alone.
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appIdentity.getPackageName(), appIdentity.getUserId());
        if (appInfo != null) {
            isFrozen = deviceInfoProvider.isFrozenPackageByUid(appIdentity.getPackageName(), appInfo.getUid());
        } else {
            isFrozen = deviceInfoProvider.isFrozenPackageByName(appIdentity.getPackageName());
        }
        Logger2.d(TAG, "isFrozenPackage delayTime end msg is isFrozen = " + isFrozen + " appInfo = " + appInfo);

        return isFrozen;

    }

    private synchronized void onTransparentMsgStartControl(final MessageStore.StoredMessage storedMessage, final IPushInterface.AppIdentity appIdentity) {
        if (storedMessage == null || appIdentity == null) {
            Logger2.d(TAG, "onTransparentMsgStartControl msg isempty  or appIdentity is empty");
            return;
        }
        Logger2.d(TAG, "onTransparentMsgStartControl msg is= " + storedMessage.getMessageRecord());

        TransparentPullingState transparentControlObj = transparentControlObjs.get(appIdentity);

        // A missing state, or a state now holding a different message, means a newer message
        // replaced this one, so this run does nothing.
        if (transparentControlObj == null || !transparentControlObj.isStoredMessage(storedMessage)) {
            //事件触发时，不再是当前要拉活的数据
            Logger2.d(TAG, "onTransparentMsgStartControl delayTime end msg not match = " + storedMessage.getMessageRecord() + " transparentControlObj= " + transparentControlObj);
            return;
        }

        boolean isAppSurvive = deviceInfoProvider.isAppProcessAlive(appIdentity);

        Logger2.d(TAG, "onTransparentMsgStartControl delayTime end msg is isAppSurvive = " + isAppSurvive + " msg = " + storedMessage.getMessageRecord() + " transparentControlObj= " + transparentControlObj);

        if (!isAppSurvive) {
            // The app died before the control window, so its state is reset and nothing is sent.
            transparentControlObj.reset();
            return;
        }

        boolean isFrozen = isFrozenPackage(appIdentity);
        Logger2.d(TAG, "onTransparentMsgStartControl delayTime end msg is isFrozen = " + isFrozen);

        if (isFrozen) {
            transparentControlObj.clearTask();
        } else {

            // The timer id is set to -1 before sending, so no cancellable task is recorded while
            // the send runs.
            transparentControlObj.setTaskId(-1);

            sendToClient(storedMessage);

            int taskId = timer.schedule(new Runnable() {
                @Override
                public void run() {
                    MsgDispatchLifecycle.this.onMsgControlComplete(storedMessage, appIdentity);
                }
            }, pushConfig.getTransparentMsgControlRemainderTime());
            Logger2.d(TAG, "onTransparentMsgStartControl delayTime =" + pushConfig.getTransparentMsgControlRemainderTime() + " msg is = " + storedMessage.getMessageRecord() + " taskId = " + taskId);
            transparentControlObj.setTaskId(taskId);
        }
    }

    private synchronized void onMsgControlComplete(MessageStore.StoredMessage storedMessage, IPushInterface.AppIdentity appIdentity) {

        if (storedMessage == null || appIdentity == null) {
            Logger2.d(TAG, "onMsgControlComplete storedMessage isempty or  appIdentity isempty");
            return;
        }

        boolean isAppSurvive = deviceInfoProvider.isAppProcessAlive(appIdentity);

        TransparentPullingState transparentControlObj = transparentControlObjs.get(appIdentity);
        String transparentControlObjStr = transparentControlObj == null ? " is empty " : transparentControlObj.toString();
        Logger2.d(TAG, "onMsgControlComplete delayTime end msg is = " + storedMessage.getMessageRecord() + " isAppSurvive= " + isAppSurvive + " transparentControlObj = " + transparentControlObjStr);

        if (transparentControlObj == null) {
            Logger2.d(TAG, "onMsgControlComplete delay end transparentControlObj is empty " + appIdentity);
            return;
        }

        if (!transparentControlObj.isStoredMessage(storedMessage)) {
            //事件触发时，不再是当前要拉活的数据
            Logger2.d(TAG, "onMsgControlComplete delay end msg not match storedMessage= " + storedMessage.getMessageRecord() + " transparentControlObj msg = " + (transparentControlObj.getStoredMessage() == null ? " isempty " : transparentControlObj.getStoredMessage().getMessageRecord()));
            return;
        }
        if (!isAppSurvive) {
            transparentControlObj.reset();
            Logger2.d(TAG, "onMsgControlComplete isAppSurvive is false appIdentity = " + appIdentity);
            return;
        }

        // Foreground apps are reported with their current state as the action and result 3, and
        // the stored message is left in place.
        if (transparentControlObj.isProcessForeground()) {
            Logger2.d(TAG, "onMsgControlComplete isProcessForegroundActivities action = " + transparentControlObj.getState());
            reportResult(storedMessage, transparentControlObj.getState(), 3);
            return;
        }
        if (transparentControlObj.isPushWakeUp()) {
            Logger2.d(TAG, "onMsgControlComplete isSupportKillPkg= " + pushInterface.isSupportKillPkg());

            // The no-kill default is noted for every push-woken app, whether or not killing is
            // supported.
            PemServiceManager.getInstance().noteNoKillDefault(appIdentity.getPackageName());

            if (pushInterface.isSupportKillPkg()) {
                AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appIdentity.getPackageName(), appIdentity.getUserId());
                // Missing app info yields uid 0 for the kill request.
                int uid = appInfo == null ? 0 : appInfo.getUid();
                boolean result = pushInterface.killPkgByAbe(appIdentity.getPackageName(), uid);
                Logger2.d(TAG, "onMsgControlComplete isAppSurvive is true isPushWakeUp appIdentity = " + appIdentity + "  appInfo= " + appInfo + " uid= " + uid + " kill  result = " + result);
                if (result) {
                    // Flags are cleared only if the kill succeeded, while the stored message is
                    // cleared either way; the report uses action 1 with result 1 on success and 2
                    // on failure.
                    transparentControlObj.clearFlags();
                }
                transparentControlObj.clearStoredMessage();
                reportResult(storedMessage, 1, result ? 1 : 2);
                return;
            }
        }

        // Reached when the app was not woken by push, or when it was but killing is unsupported;
        // reported as action 2 with result 1 if frozen, else 2.
        boolean isFrozen = isFrozenPackage(appIdentity);
        Logger2.d(TAG, "onMsgControlComplete isAppSurvive is true not PushWakeUp appIdentity = " + appIdentity + " isFrozen = " + isFrozen);

        reportResult(storedMessage, 2, isFrozen ? 1 : 2);
        transparentControlObj.clearStoredMessage();
    }

    private void reportResult(MessageStore.StoredMessage storedMessage, int action, int result) {
        if (storedMessage == null) {

            Logger2.logMessage("reportResult= ： storedMessage isempty ");
            return;
        }
        String packageName = storedMessage.getAppPackage();
        long sdkVersion = CollectionUtils.getClientSdkVersion(PushCoreController.getInstance().getContext(), packageName);
        Map<String, String> params = new HashMap<>();
        params.put("client_id", DependencyManager.getInstance().getChannelManager().getClientId());
        params.put("message_id", storedMessage.getMessageId());
        params.put("an", Build.VERSION.RELEASE);
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("core_ver", String.valueOf(6800L));
        params.put("clientsdk_ver", String.valueOf(sdkVersion));
        params.put("translate_result", String.valueOf(result));
        params.put("translate_action", String.valueOf(action));
        // Encoded inverted: 0 when killing is supported, 1 when it is not.
        params.put("support_kill_pkg", String.valueOf(pushInterface.isSupportKillPkg() ? 0 : 1));
        //上报appPkg  sysUserId
        params.put("package", packageName);
        params.put("sysUserId", String.valueOf(storedMessage.getUserId()));
        Logger2.d(TAG, "reportResult=：  params= " + params);

        // The event is built with the fixed event id shown and handed to ReporterCenter for
        // upload.
        OfflineMessage reportMap = ReportMsgFactory.createEvent("00262|050", params, false);
        ReporterCenter.getInstance().report(reportMap);

    }

    private synchronized void sendToClient(MessageStore.StoredMessage msg) {
        if (msg == null) {
            Logger2.d(TAG, "sendToClient error msg isemptyr  " + msg);
            return;
        }

        // A null checker skips this support check; otherwise an app without support receives
        // nothing.
        if (clientSupportChecker != null && !clientSupportChecker.isTransparentControlSupported(msg.getSenderIdentity())) {
            Logger2.d(TAG, "sendToClient error client app not SupportTransparentControl  " + "app= " + msg.getSenderIdentity());
            return;
        }

        TransparentPullingState pullingTimeObj = transparentControlObjs.get(msg.getSenderIdentity());
        if (pullingTimeObj == null) {
            Logger2.d(TAG, "sendToClient error pullingTimeObj isempty ");
            return;
        }

        // Sending is skipped if the app's state now holds a different message.
        if (!pullingTimeObj.isStoredMessage(msg)) {
            Logger2.d(TAG, "sendToClient msg not match " + " msg =" + msg.getMessageRecord() + " pullingTimeObj msg = " + pullingTimeObj.getStoredMessage().getMessageRecord());
            return;
        }
        OnMessageCommand mOnMessageSendCommand = CommandCreater.createOnMessageSendCommandWithFlag(msg);
        if (mOnMessageSendCommand == null) {
            Logger2.d(TAG, "sendToClient error mOnMessageSendCommand isemptyr  " + msg.getMessageRecord());
            return;
        }

        int resultCode;
        try {
            resultCode = CommandSender.sendCommandToClient(PushCoreController.getInstance().getContext(), mOnMessageSendCommand, msg.getAppPackage(), msg.getUserId());

        } catch (Exception e) {
            Logger2.logError(TAG, "CommandBridge.sendSaftCommandToClient error：" + e.getMessage());
            // Any exception during sending is mapped to 2174; the result code is only logged
            // either way.
            resultCode = 2174;
        }

        Logger2.d(TAG, "sendToClient result：" + resultCode + " msg= " + msg.getMessageRecord());

    }

    private static final String TAG = "MsgDispatchLifecycleImpl";

}
