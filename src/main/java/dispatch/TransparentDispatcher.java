/*
 * Delivers pass-through data messages straight to the target client instead of showing a
 * notification. doDispatch runs an ordered chain of checks and builds the send command, and
 * onDispatch later uses that command. onDispatch caps repeat deliveries of one message with a
 * static LRU count, dispatches the badge, consults the delay interceptor, and routes custom VOIP
 * messages through VOIPMsgController. dispatchToClient notifies the bridge, may take a wake lock,
 * sends the command, counts a success and always reports the send code through the callback.
 */
package dispatch;

import android.content.Context;
import android.util.LruCache;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MessageIdentity;
import app.callback.MessageStatusListener;
import app.crypto.WakeLockManager;
import app.notifytrack.TrackEventFactory;
import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.ListenerRegistry;
import app.push.command.CommandCreater;
import app.push.command.OnMessageCommand;
import app.push.command2.StatEvent;
import app.push.config.PushConfig2;
import app.util2.Logger2;
import push.showrule.VOIPMsgController;

import sender.CommandSender;
import registrar.PushRegistrar;

import java.util.HashMap;
import java.util.List;

/**
 * What: 穿透消息分发
 */
public class TransparentDispatcher extends BaseDispatcher {

    /**
     * Receives start-of-dispatch and pulled-up notifications. Exceptions from onMsgStartDispatch
     * are caught and logged.
     */
    private NotifyListener commandBridge;
    /**
     * Built in doDispatch only while null, so later calls keep the existing command. onDispatch
     * returns early if it is still null.
     */
    private OnMessageCommand command;

    /**
     * Shared by all instances and keyed by message record. It counts successful sends. The LRU
     * keeps 50 entries, and an evicted record counts from zero again.
     */
    private static LruCache<MessageIdentity, Integer> dispatchCountCache = new LruCache<>(50);
    private DeviceInfoProvider systemRely;

    private PushConfig2 config;

    public TransparentDispatcher(PushConfig2 config, DeviceInfoProvider systemRely, MessageInterceptor delayDispatcher, NotifyListener commandBridge) {
        super();
        this.config = config;
        this.systemRely = systemRely;
        this.delayDispatcher = delayDispatcher;
        this.commandBridge = commandBridge;
    }

    /**
     * The repeat limit from config, with 1 when config is null.
     */
    private int getDispatchCount() {
        return config != null ? config.getTransparentMsgDispatchCount() : 1;
    }


    @Override
    protected boolean isPackageCheckEnabled() {
        return true;
    }

    @Override
    protected boolean isArchivalCheckEnabled() {
        return true;
    }

    @Override
    protected boolean isInstallCheckEnabled() {
        // Unlike the active-app dispatcher, this dispatcher also enables the install check.
        return true;
    }

    @Override
    protected void onDispatch(StoredMessage msg) {
        synchronized (dispatchCountCache) {
            Integer cnt = dispatchCountCache.get(msg.getMessageRecord());
            if (cnt != null) {
                // Example: with a limit of 1, the first successful send stores 1. A second
                // delivery of the same record finds 1 >= 1 and ends with 2178.
                if (cnt >= getDispatchCount()) {
                    if (this.callback != null) {
                        this.callback.onResult(2178);
                    }
                    return;
                }
            }
        }
        {
            // The badge result is only logged and does not affect delivery.
            int resultCode = super.dispatchBadge(msg, 2);
            Logger2.debug("TransparentDispatcher", "PENETRATE handBadge code = " + resultCode + ", pkgName = " + msg.getLargeIconUrl() + " mSystemRely isempty? " + (systemRely == null));
            Logger2.trace("TransparentDispatcher", "PENETRATE handBadge code = " + resultCode + ", pkgName = " + msg.getLargeIconUrl());
        }

        Context context = PushCoreController.getInstance().getContext();

        // The command exists only after doDispatch has reached its final step, so onDispatch
        // depends on that order.
        if (command == null) {
            Logger2.error("TransparentDispatcher", "CommandCreater.createOnMessageSendCommand error");
            return;
        }

        MessageInterceptor interceptor = this.delayDispatcher;
        if (interceptor != null) {
            // This dispatcher calls checkIntercept, unlike the active-app dispatcher. A null
            // result lets delivery go on.
            DelayResult result = interceptor.checkIntercept(msg);
            if (result != null) {
                // A delayed message is logged and traced, each status listener is told, and
                // delivery stops.
                if (result.isDelayed()) {
                    Logger2.info("TransparentDispatcher", msg.getMessageRecord() + " has  delayed, delayCode: " + result.getCode());
                    Logger2.saveTrace(context, msg.getMessageRecord() + " has  delayed, delayCode: " + result.getCode());
                    List<MessageStatusListener> listeners = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
                    if (listeners != null && listeners.size() > 0) {
                        for (MessageStatusListener listener : listeners) {
                            if (listener != null) {
                                listener.onMessageDelayed(msg, result.getCode());
                            }
                        }
                    }
                    return;
                } else if (result.isIntercepted()) {
                    Logger2.warn("TransparentDispatcher", "msg: " + msg.getMessageRecord() + " is intercepted " + result);
                    int code = result.getCode();
                    // The loop breaks after one pass, so the callback gets the code once and only
                    // when it is non-zero.
                    while (code != 0) {
                        if (callback != null) {
                            callback.onResult(result.getCode());
                        }
                        break;
                    }
                    return;
                }
            }
        }
        //不是自定义VOIP消息
        if (!msg.isCustomView()) {
            // Messages without a custom view skip the VOIP logic and are sent at once.
            dispatchToClient(context, msg);
            return;
        }
        VOIPMsgController controller = new VOIPMsgController(callback);
        // The send condition picks the route and is also stored on the message as its style.
        int dispatchType = controller.checkSendCondition(msg);
        msg.setStyle(dispatchType);
        Logger2.debug("TransparentDispatcher", "dispatchType:" + dispatchType);
        //需要查询会话窗口模式
        if (dispatchType == 1) {
            // Type 1 hands the message and the cached command to queryVoipMode instead of sending
            // here.
            controller.queryVoipMode(msg, command);
        } else {
            dispatchToClient(context, msg);
            // Other types are sent first. Types 2 and 3 then report track events 21 and 22 for the
            // message id and package.
            if (dispatchType == 2) {
                TrackEventFactory.getInstance().reportMessageTrack(21, TrackEventFactory.getInstance().buildEventParams(msg.getMessageId(), 21, msg.getAppPackage()));
            } else if (dispatchType == 3) {
                TrackEventFactory.getInstance().reportMessageTrack(22, TrackEventFactory.getInstance().buildEventParams(msg.getMessageId(), 22, msg.getAppPackage()));
            }
        }
    }

    /**
     * Each stage has its own try block, so a failure in the bridge notice or the wake-up stage
     * does not stop the send.
     */
    private void dispatchToClient(Context context, StoredMessage msg) {
        int sendCode = 0;
        /* 将要分发消息的event event通知*/
        try {
            if (this.commandBridge != null) {
                this.commandBridge.onMsgStartDispatch(msg);
            }
        } catch (Exception e) {
            Logger2.error("TransparentDispatcher", "CommandBridge.onMsgStartDispatch error\uff1a" + e.getMessage());
        }
        try {
            //wake up system
            if (msg.isSupportWidget() && msg.getShowTime() > 0) {
                // The wake lock is held only for widget-capable messages with a positive show
                // time, and for that time.
                WakeLockManager.getInstance().acquireFor(msg.getShowTime());
                Logger2.trace("TransparentDispatcher", "transparent need wake up system with time : " + msg.getShowTime() + "ms");
                // The show time, a long, is cast to int for the frequency request.
                if (DependencyManager.getInstance().getServerConfig().isNeedCPUIncreaseFrequency()) {
                    int increaseFrequencyResult = PushInterfaceManager.getInstance().increaseFrequency((int) msg.getShowTime());
                    Logger2.debug("TransparentDispatcher", "increaseFrequency result:" + increaseFrequencyResult);
                }
            } else {
                Logger2.trace("TransparentDispatcher", "transparent not need wake up system !!!");
            }
        } catch (Exception e) {
            Logger2.error("TransparentDispatcher", "acquireWakeLock or increaseFrequency error\uff1a" + e.getMessage());
        }
        try {
            // Send code 0 means success. Only then does the bridge get onPullingUp and the repeat
            // count go up.
            sendCode = CommandSender.sendCommandToClient(context, this.command, msg.getAppPackage(), msg.getUserId());
            if (sendCode == 0 && this.commandBridge != null) {
                this.commandBridge.onPullingUp(true, msg);
            }
            // Messages with the vibrate flag also report a success statistic on a successful send.
            if (sendCode == 0 && msg.isVibrate()) {
                Logger2.debug("TransparentDispatcher", "report msg sendtoclient success msgId =" + this.msgId);
                reportTransparentSuccess(context, 2172L, msg);
            }
        } catch (Exception e) {
            Logger2.error("TransparentDispatcher", "CommandBridge.sendSaftCommandToClient error\uff1a" + e.getMessage());
            // An exception while sending turns into code 2174, so the callback still gets a
            // result.
            sendCode = 2174;
        }
        // Only successful sends are counted. Example: a record at count 1 becomes 2, and an absent
        // record becomes 1.
        if (sendCode == 0) {
            synchronized (dispatchCountCache) {
                Integer cnt = dispatchCountCache.get(msg.getMessageRecord());
                cnt = cnt == null ? 1 : ++cnt;
                dispatchCountCache.put(msg.getMessageRecord(), cnt);
            }
        }
        // The callback receives the final code on every path through this method.
        if (this.callback != null) {
            this.callback.onResult(sendCode);
        }
    }

    /**
     * Builds a statistics event with the given code and the message id, user id, source package
     * and badge count stored under "ci".
     */
    private void reportTransparentSuccess(Context context, long mqttCode, StoredMessage msg) {
        Logger2.debug("TransparentDispatcher", "reportTransparentSendSuccess: " + msg.getMessageId() + ", reportType: " + mqttCode);
        HashMap<String, String> params = new HashMap<>();
        params.put("messageID", msg.getMessageId());
        params.put("sysUserId", String.valueOf(msg.getUserId()));
        params.put("remoteAppId", msg.getSourcePackage());
        params.put("ci", String.valueOf(msg.getBadgeCount()));
        StatEvent event = new StatEvent(mqttCode);
        event.setParams(params);
        // The event is sent to this process's own package.
        PushRegistrar.sendCommand(context, context.getPackageName(), event);
    }

    @Override
    protected int doDispatch(StoredMessage msg) {
        // Dismissible messages are rejected with 2106 before any other check.
        if (msg.isDismissible()) {
            return 2106;
        }
        // 注册 检查
        int reason = super.checkRegistered(msg);
        // A failed registration check also calls checkSubscribeResult before returning the code.
        if (reason != 0) {
            // 判断是否是订阅
            checkSubscribeResult(msg);
            return reason;
        }
        /*目标应用是否被冻结*/
        reason = super.checkSuspended(msg);
        if (reason != 0) {
            return reason;
        }
        /* 是否被隐藏*/
        reason = super.checkHidden(msg, false);
        if (reason != 0) {
            return reason;
        }

        reason = checkQuota(msg);
        if (reason != 0) {
            return reason;
        }

        reason = checkForbidden(msg);
        if (reason != 0) {
            return reason;
        }

        reason = checkRegId(msg);
        if (reason != 0) {
            return reason;
        }

        reason = checkAlias(msg);
        if (reason != 0) {
            return reason;
        }


        reason = checkUserId(msg);
        if (reason != 0) {
            return reason;
        }

        reason = checkPermission2(msg);
        if (reason != 0) {
            return reason;
        }

        // The command is created only after every check has passed. Failure to build it returns
        // 2148.
        if (this.command == null) {
            this.command = CommandCreater.createOnMessageSendCommand(msg);
            if (this.command == null) {
                return 2148;
            }
        }

        return 0;
    }

    /**
     * Applies only to clicked messages. The value comes from getSdkVersion for the package from
     * getLargeIconUrl.
     */
    private int checkQuota(StoredMessage msg) {
        if (msg.isClicked()) {
            long quota = DependencyManager.getInstance().getCoreSettings().getSdkVersion(msg.getLargeIconUrl());
            // A value of 0 or less gives 2171.
            if (quota <= 0) {
                return 2171;
            }
            // Example: 250 gives 2147, while 290 or more passes.
            if (quota < 290) {
                return 2147;
            }
        }
        return 0;
    }

    /**
     * Only custom-view messages are checked, and only when the call service is installed.
     */
    public int checkPermission2(StoredMessage msg) {
        if(!msg.isCustomView()){
            return 0;
        }
        DeviceInfoProvider deviceInfoProvider = DependencyManager.getInstance().getCoreSettings();
        if (!deviceInfoProvider.isCallServiceInstalled()) {
            return 0;
        }
        // The call-service app itself and non-updatable messages pass.
        if ((deviceInfoProvider.isCallServiceApp(msg.getSenderIdentity())) || (!msg.isUpdatable())) {
            return 0;
        }
        // The sender must support VOIP messages (otherwise 2340) and have an available SDK version
        // (otherwise 2341).
        if (!DependencyManager.getInstance().getTokenProvider().isVOIPMsgSupported(msg.getSenderIdentity())) {
            return 2340;
        }
        if (!DependencyManager.getInstance().getCoreSettings().isSdkVersionAvailable(msg.getSenderIdentity())) {
            return 2341;
        }
        return 0;
    }
}
