/*
 * Validates and delivers notification-style messages aimed at one application. The base dispatcher
 * calls doDispatch for the checks and onDispatch for delivery. doDispatch runs its checks in a
 * fixed order and returns the first non-zero code. It also sets dispatchEnabled, which onDispatch
 * reads, so the two calls share that flag and must come in that order. onDispatch first asks the
 * delay interceptor, which may hold or block the message. It then builds the notify-arrived
 * command, runs the shield check and sends the command to the app package chosen by the clickable
 * flag.
 */
package dispatch;

import android.content.Context;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushServer;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.restructure.PushCoreController;

import com.vivo.push.docking.MessageStore.StoredMessage;

import app.callback.MessageStatusListener;
import app.platform.MessageUtil;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.command.CommandCreater;
import app.push.command.OnNotifyArrivedCommand;
import app.util2.Logger2;
import app.util2.PackageSelector;

import java.util.List;

class ActiveAppDispatcher extends BaseDispatcher {

    /**
     * Gate written by doDispatch and read by onDispatch. It starts false, so onDispatch delivers
     * nothing until a doDispatch call has passed the app-type stage.
     */
    private boolean dispatchEnabled = false;

    public ActiveAppDispatcher(MessageInterceptor delayDispatcher) {
        super();
        this.delayDispatcher = delayDispatcher;
    }

    /**
     * Together with the two overrides below, this turns on the base class's package and archival
     * checks for active messages and turns off the install check.
     */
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
        return false;
    }

    /**
     * 检查用户ID是否正确
     *
     * @param msg 消息
     * @return 错误码
     */
    @Override
    protected int checkUserId(StoredMessage msg) {
        // A message is accepted only for the user id this process reports as its own. Any other
        // user id gets code 2196.
        if (msg.getUserId() == PushInterfaceManager.getInstance().getMyUserId()) {
            return 0;
        } else {
            return 2196;
        }
    }

    @Override
    protected void onDispatch(StoredMessage msg) {
        Context context = PushCoreController.getInstance().getContext();
        // The value from getLargeIconUrl is used as the target package name. It goes to
        // notifyMessage for clickable messages.
        String pkgName = msg.getLargeIconUrl();

        // The loop body ends in a break or a return on every path, so it runs at most once. It
        // works as an if on dispatchEnabled.
        while (dispatchEnabled) {
            MessageInterceptor interceptor = this.delayDispatcher;
            if (interceptor != null) {
                // A null result means the interceptor neither delays nor blocks, and delivery goes
                // on. A non-null result is logged and saved to the trace before its flags are
                // checked.
                DelayResult result = interceptor.checkBeforeDispatch(msg);
                if (result != null) {
                    Logger2.info("ActiveAppDispatcher", msg.getMessageRecord() + " has  delayed, delayCode: " + result.getCode());
                    Logger2.saveTrace(context, msg.getMessageRecord() + " has  delayed, delayCode: " + result.getCode());
                    // For a delayed message, each registered status listener is told with the
                    // delay code, then delivery stops. The interceptor now owns the message and
                    // may release it later.
                    if (result.isDelayed()) {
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
                        // The while breaks after one pass, so the callback gets the code once, and
                        // only when it is non-zero. An intercepted result with code 0 stops
                        // delivery silently.
                        int code = result.getCode();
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
            MqttPublishPayload.NotificationInfo oldNotifyInfo = msg.getNotificationInfo();
            MqttPublishPayload.NotificationInfo notifyInfo = MqttPublishPayload.NotificationInfo.newBuilder(oldNotifyInfo).setDisplayStyle(1).build();
            // The command may be null. Its arrive time is then not set, and the null command still
            // goes to notifyMessage below.
            OnNotifyArrivedCommand notifyArrivedCommand = CommandCreater.createNotifyArrivedSendCommand(msg);
            if (notifyArrivedCommand != null) {
                notifyArrivedCommand.setArriveTime(msg.getTimeStamp());
            }
            // A non-zero shield code is reported through the callback, and no notification is
            // sent.
            int reason = checkShield(msg);
            if (reason != 0) {
                if (callback != null) {
                    callback.onResult(reason);
                }
            } else if (msg.isClickable()) {
                // Clickable messages go to the package from getLargeIconUrl. Other messages go to
                // getAppPackage.
                MessageUtil.notifyMessage(context, pkgName, notifyArrivedCommand);
            } else {
                String appPkg = msg.getAppPackage();
                Logger2.debug("ActiveAppDispatcher", appPkg + "survive, send message");
                MessageUtil.notifyMessage(context, appPkg, notifyArrivedCommand);
            }
            break;
        }
    }

    /**
     * Matches in two cases. The host-reported type is known (not -1) and equals the message type,
     * or the message type is 2, which matches any host type. Example: host -1 with message 1
     * fails, while host -1 with message 2 passes.
     */
    private boolean isAppTypeMatch(MqttPublishPayload.MessageInfo msgInfo, int appTypeByHost) {
        return (appTypeByHost != -1
                && appTypeByHost == msgInfo.getAppType())
                || (msgInfo.getAppType() == 2);
    }

    @Override
    protected int doDispatch(StoredMessage msg) {
        Context context = PushCoreController.getInstance().getContext();
        String pkgName = msg.getLargeIconUrl();

        // 应用类型校验
        int appType = PackageSelector.getAppType(context, pkgName);
        // A type mismatch rejects the message only when hasAlias is also true for the package. A
        // mismatch without an alias falls through and still enables dispatch.
        if (!isAppTypeMatch(msg.getMessageInfo(), appType)) {
            if (PushServer.getInstance().hasAlias(context, pkgName)) {
                Logger2.warn("ActiveAppDispatcher", "\u975e\u6cd5\u5305\u540d" + pkgName + ";\u8be5\u5e94\u7528\u672a\u63a5\u5165push");
                Logger2.info("ActiveAppDispatcher", "active msg, " + pkgName + " push client type dismatch, sdk type: " + appType + ", msg app type: " + msg.getMessageInfo().getAppType());
                dispatchEnabled = false;
                // Clearing the flag here stops a later onDispatch from delivering after this
                // rejection.
                return 2109;
            }
        }
        dispatchEnabled = true;

        /*应用是否隐藏状态*/
        int reason = super.checkHidden(msg, false);
        // From here, each check returns its own non-zero code, so the first failing check decides
        // the result. Checks after it do not run.
        if (reason != 0) {
            return reason;
        }

        /* 校验用户ID */
        reason = checkUserId(msg);
        if (reason != 0) {
            return reason;
        }

        /* 校验应用是否被冻结*/
        reason = super.checkSuspended(msg);
        if (reason != 0) {
            return reason;
        }



        /* 检查预加载消息*/
        if (msg.isPreLoaded()) {
            // Preloaded messages are rejected with 2187 unless the sender is reported as surviving
            // by the helper holder.
            if (!DependencyManager.getInstance().getHelperHolder().isSurvive(msg.getSenderIdentity())) {
                return 2187;
            }
        }

        /* 检查totl是否过期*/
        if (msg.getTimeToLive() > 0
                && msg.getAfterShowClearTime() <= 0) {
            // TTL is compared with currentTimeMillis as an absolute expiry time in milliseconds.
            // The check is skipped when TTL is not positive or when an after-show clear time is
            // set. Example: TTL 1000 at a current time of 2000 returns 2319.
            long sysTime = System.currentTimeMillis();
            if (msg.getTimeToLive() < sysTime) {
                return 2319;
            }
        }

        // 检查推送权限
        reason = checkAppType(msg);
        // A failing push-mode permission check returns 1016.
        if (reason != 0) {
            return reason;
        }

        return 0; // OK
    }

    private int checkAppType(StoredMessage msg) {
        int code;
        // A message with no message info skips the permission check and passes.
        if (msg.getMessageInfo() == null) {
            return 0;
        }
        if (PushInterfaceManager.getInstance().isPushAllowedByMode(PushCoreController.getInstance().getContext(), msg.getSenderIdentity())) {
            code = 0;
        } else {
            Logger2.debug("ActiveAppDispatcher", msg.getAppPackage() + " no permission");
            code = 1016;
        }
        return code;
    }

}
