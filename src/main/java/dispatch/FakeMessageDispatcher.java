/*
 * Runs the checks and hand-off for one kind of pushed notification message. The dispatch contract
 * is split in two steps: doDispatch runs an ordered chain of gates and returns the first nonzero
 * code, and onDispatch then routes the message. The message goes to the control-notification
 * controller, or straight to MessageUtil.notifyMessage, or through the optional
 * MessageInterceptor's delay check into dispatchToClient. Results go back through the inherited
 * callback as an int, where 0 means success. The interceptor passed to the constructor is kept in
 * the inherited delayDispatcher field, and the delay and skip-content steps consult it only when
 * it is non-null.
 */
package dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import app.callback.MessageStatusListener;
import app.push.HideAppManager;
import app.push.ListenerRegistry;
import app.push.DependencyManager;
import app.push.command.OnNotifyArrivedCommand;
import app.push.settings.ConfigManager;
import app.platform.MessageUtil;
import app.scene3.SceneNotifyManager;
import app.silence.SilencePenaltyControl;
import app.util.DeviceUtil;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;
import push.notify.OpenControlNotifyController;
import push.scene2.SceneMultipleManager;
import push.scene2.SceneMultipleTask;

class FakeMessageDispatcher extends NoticeDispatcher {

    /**
     * The interceptor may be null; both isCheckSkipContent and onDispatch check it for null before
     * use.
     */
    FakeMessageDispatcher(MessageInterceptor interceptor) {
        delayDispatcher = interceptor;
    }

    /**
     * Does nothing when the message is null or its app package is empty. Otherwise the
     * app package is reported under "Push.PackageReplace".
     */
    private void reportPackageReplace(StoredMessage msg) {
        // A null message or an empty app package ends here, after logging, without any
        // subscription call.
        if (msg == null || TextUtils.isEmpty(msg.getAppPackage())) {
            Logger2.i("FakeDispatcher","bindApp msg is empty OR  msg.getAppPackage() is empty ");
            return;
        }
        // Subscribes the message's package under the "Push.PackageReplace" tag with a literal 3,
        // its app type and its user id. The call runs on a background thread when
        // checkFakeNoticeResult schedules it.
        DependencyManager.getInstance().getClientState().getMigrationHandler()
                .subscribeApp("Push.PackageReplace", msg.getAppPackage(), 3, msg.getAppType(), msg.getUserId());
    }

    /**
     * Returns 0 when no context is available yet or when the running package is
     * "com.vivo.pushservice". In any other host package it logs and returns 2115.
     */
    private int checkPushServicePackage() {
        Context context = PushCoreController.getInstance().getContext();
        if (context == null ||"com.vivo.pushservice".equals(context.getPackageName())) {
            return 0;
        }
        Logger2.i("FakeDispatcher",context.getPackageName() + " is not pushservice app");
        return 2115;
    }

    private int checkAppInstalled(StoredMessage msg) {
        // Only messages whose user id is exactly 999 get the installed-package lookup. For every
        // other user id the check passes with 0.
        if (msg.getUserId() != 999) {
            return 0;
        }
        final boolean appInstalled = CollectionUtils.isPackageInstalled(PushCoreController.getInstance().getContext(), msg.getAppPackage());
        int errorCode = appInstalled ? 0 : 2300;
        return errorCode;
    }

    /**
     * Starts from the base class registration code and may override or discard it. Registered (0)
     * and clicked messages whose package is not allowed get unsubscribed and yield 2145. An
     * unregistered windowed, non-dismissible message triggers an async package-replace report but
     * still continues.
     */
    private int checkFakeNoticeResult(final StoredMessage message) {
        final MqttPublishPayload.MessageInfo messageInfo = message.getMessageInfo();
        int code = super.checkRegistered(message);
        Logger2.d("FakeDispatcher", "code=" + code);
        if (code == 0 && message.isClicked() && !DependencyManager.getInstance().getPushEnvironment().isPackageAllowed(message.getAppPackage())) {
            DependencyManager.getInstance().getEventSink().unsubscribeApp("Push.PackageReplace", message.getAppPackage(), message.getUserId(), true);
            return 2145;
        } else if (code != 0 && message.isWindowed() && !message.isDismissible()) {
            ThreadPools.executeAsync(new Runnable() {
                public void run() {
                    FakeMessageDispatcher.this.reportPackageReplace(message);
                }
            });
        }
        // A nonzero registration code is returned only if the payload did not pass the
        // subscription check and the server config requires one; otherwise it is dropped to 0.
        // Example: code 5, getPassCheckSub() true, returns 0.
        if ((code != 0 && messageInfo.getPassCheckSub() == false) && DependencyManager.getInstance().getServerConfig().needCheckFakeNoticeSubscribed()) {
            // checkSubscribeResult runs only for messages that are neither windowed nor
            // dismissible, but the code is returned either way.
            if (!message.isWindowed() && !message.isDismissible()) {
                checkSubscribeResult(message);
            }
            return code;
        }
        return 0;
    }

    /**
     * Defaults to true, so the retry-count gate in doDispatch applies. The interceptor can turn it
     * off only for an offline message with a third-party package name, using that package and the
     * current user id.
     */
    private boolean isCheckSkipContent(StoredMessage msg) {
        boolean skipContent= true;
        if(delayDispatcher != null && msg.isOffline() && !TextUtils.isEmpty(msg.getThirdPackageName())){
             skipContent = delayDispatcher.isSkipContent(new IPushInterface.AppIdentity(msg.getThirdPackageName(), PushInterfaceManager.getInstance().getMyUserId()));
        }
        Logger2.d("FakeDispatcher","isCheckSkipContent="+skipContent);
        return skipContent;
    }

    /**
     * Any nonzero code goes to the callback, and true tells the caller to stop. This is used in
     * dispatchToClient to treat the message level as a result code.
     */
    private boolean reportErrorCode(int code) {
        if (code != 0) {
            callback.onResult(code);
            return true;
        }
        return false;
    }

    /**
     * These three overrides switch the base class checks: the package check and the archival check
     * are on, and the install check is off.
     */
    @Override
    protected boolean isPackageCheckEnabled() {
        return true;
    }

    @Override
    protected boolean isInstallCheckEnabled() {
        return false;
    }

    @Override
    protected boolean isArchivalCheckEnabled() {
        return true;
    }

    /**
     * Runs the final gates before the notification is shown. Scene handling may take over the
     * message. After that come the transparent-message checks, the shouldNotShow flag, the level,
     * the rule-filter interception and the shield check. The first failure is reported through the
     * callback, and only a clean pass reaches MessageUtil.notifyMessage.
     */
    protected void dispatchToClient(OnNotifyArrivedCommand command, StoredMessage message) {
        Context context = PushCoreController.getInstance().getContext();
        //场景化策略
        if (SceneMultipleManager.getInstance().processSceneCommand(command, context)) {
            SceneMultipleTask sceneMultipleTask = new SceneMultipleTask(message.getLargeIconUrl(), command);
            if (SceneMultipleManager.getInstance().checkSceneCondition(sceneMultipleTask)) {
                SceneMultipleManager.getInstance().handleMultipleScene(sceneMultipleTask);
                return;
            }
        } else if (SceneNotifyManager.getInstance().needsDelay(command)) {
            SceneNotifyManager.getInstance().submitTask(message.getLargeIconUrl(), command);
            return;
        }
        //透传消息加密检查
        if (message.isTransparent() && !message.isPaused()) {
            if (!ConfigManager.getInstance().isTransparentAllowed(message)) {
                if (callback != null) callback.onResult(1017);
                return;
            }
            if (message.isEncrypted() && !DeviceUtil.isDeviceInUse()) {
                if (callback != null) callback.onResult(2334);
                return;
            }
        }
        if (messageCommand.shouldNotShow()) {
            callback.onResult(2199);
            return;
        }
        // The message level is passed through as a result code, so any nonzero level ends dispatch
        // with that value.
        if (reportErrorCode(message.getLevel())) return;
        int result = DependencyManager.getInstance().getRuleFilter().checkIntercept(message);
        if (result != 0) {
            callback.onResult(result);
            return;
        }
        // The shield check comes last; a nonzero result is reported instead of showing the
        // notification.
        result = checkShield(message);
        if (result != 0) {
            callback.onResult(result);
        } else {
            MessageUtil.notifyMessage(context, message.getLargeIconUrl(), command);
        }
    }

    /**
     * Runs after doDispatch has returned 0 and relies on the inherited messageCommand built for
     * this message.
     */
    @Override
    protected void onDispatch(StoredMessage message) {
        Context context = PushCoreController.getInstance().getContext();
        int pushSupportVersion = DependencyManager.getInstance().getPushClient().getPushSupportVersion();
        // Without a command the message is dropped after an error log, and no callback result is
        // sent.
        if (messageCommand == null) {
            Logger2.e("FakeDispatcher", "OnNotifyArrivedSendCommand createCommand error");
            return;
        }
        // With push support version 1, control-notification messages get the message timestamp as
        // arrive time and go to OpenControlNotifyController. They skip every later branch.
        if (pushSupportVersion == 1 && MqttPublishPayload.MessageInfo.MessageType.CONTROLNOTIFICATION.equals(message.getMessageInfo().getMessageType())) {
            messageCommand.setArriveTime(message.getTimeStamp());
            boolean result = OpenControlNotifyController.getInstance(context).onArrivedMsg(context, message.getLargeIconUrl(), messageCommand);
            Logger2.i("FakeDispatcher", "control msg >>" + msgId + ":" + result);
        } else {
            Logger2.i("FakeDispatcher", "handlePushMsg receive fake message: " + message.getMessageId());
            // Clickable messages are shown directly, skipping the delay check, silence handling
            // and all dispatchToClient gates.
            if (message.isClickable()) {
                MessageUtil.notifyMessage(context, message.getLargeIconUrl(), messageCommand);
            } else {
                if (delayDispatcher != null) {
                    DelayResult checkDelayResult = delayDispatcher.checkDelay(message);
                    if (checkDelayResult != null) {
                        // A delayed message is logged and announced to each non-null registered
                        // MessageStatusListener with the delay code. It returns without sending a
                        // result through the callback.
                        if (checkDelayResult.isDelayed()) {
                            Logger2.alert("FakeDispatcher", message.getMessageRecord() + " has  delayed, delayCode: " + checkDelayResult.getCode());
                            Logger2.record(context, message.getMessageRecord() + " has  delayed, delayCode: " + checkDelayResult.getCode());
                            List<MessageStatusListener> listeners = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
                            if (listeners != null && listeners.size() > 0) {
                                for (MessageStatusListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onMessageDelayed(message, checkDelayResult.getCode());
                                    }
                                }
                            }
                            return;
                        } else if (checkDelayResult.isIntercepted()) {
                            if (checkDelayResult.getCode() != 0) {
                                if (callback != null) {
                                    callback.onResult(checkDelayResult.getCode());
                                }
                            }
                            return;
                        }
                    }
                }
                // Runs when there is no interceptor or its result is null, or neither delayed nor
                // intercepted. Silence handling runs before the final gates.
                new SilencePenaltyControl().handleSilenceEvent(message);
                dispatchToClient(messageCommand, message);
            }
        }
    }

    /**
     * Runs the gates in a fixed order and returns the first nonzero code, or 0 when every gate
     * passes. The order sets which code wins when several would fail.
     */
    @Override
    protected int doDispatch(StoredMessage message) {
        int errorCode = 0;
        if ((errorCode = super.doDispatch(message)) != 0) return errorCode;

        errorCode = checkFakeNoticeResult(message);

        if (errorCode != 0) return errorCode;

        errorCode = checkHidden(message, true);

        if (errorCode != 0) return errorCode;

        errorCode = checkPushServicePackage();

        if (errorCode != 0) return errorCode;

        int pushSupportVersion = DependencyManager.getInstance().getPushClient().getPushSupportVersion();
        // A support version of 0 or below rejects every message with 2103. Version 1 additionally
        // runs the suspension check for control notifications.
        if (pushSupportVersion <= 0) {
            Logger2.e("FakeDispatcher", "unsupport version [" + pushSupportVersion + "]");
            return 2103;
        } else if (pushSupportVersion == 1 && MqttPublishPayload.MessageInfo.MessageType.CONTROLNOTIFICATION.equals(message.getMessageInfo().getMessageType())) {
            errorCode = checkSuspended(message);
            if (errorCode != 0) {
                return errorCode;
            }
        }

        // The message flags value is used directly as the result: any nonzero flags stop dispatch
        // with that value.
        errorCode = message.getFlags();
        if (errorCode != 0) return errorCode;

        // A preloaded message fails with 2189 only when the sender is not surviving and its hidden
        // app cannot be launched for this user.
        if (message.isPreLoaded()) {
            HideAppManager hideAppManager = DependencyManager.getInstance().getHelperHolder();
            if (!hideAppManager.isSurvive(message.getSenderIdentity()) && !hideAppManager.checkHiddenAppLaunchable(message.getAppPackage(), message.getUserId())) {
                return 2189;
            }
        }
        errorCode = checkAppInstalled(message);
        if (errorCode != 0) return errorCode;
        // When skip-content applies, the retry count becomes the code. A nonzero count stops
        // dispatch unless the message is external, in which case the chain continues. Example:
        // retry count 2, not external, returns 2.
        errorCode = isCheckSkipContent(message) ? message.getRetryCount() : 0;
        //是否外面拉起
        if (errorCode != 0) {
            boolean isExternal = message.isExternal();
            Logger2.d("FakeDispatcher", "isUseMainActivityShowMsg: " + isExternal);
            if (!isExternal) {
                return errorCode;
            }
        }
        // The time-to-live is compared with the current epoch milliseconds, as an absolute
        // deadline. It is checked only when it is positive and no after-show clear time is set.
        // Example: ttl 1000, current time far larger, returns 2319.
        if (message.getTimeToLive() > 0L && message.getAfterShowClearTime() <= 0) {
            final long current = System.currentTimeMillis();
            if (message.getTimeToLive() < current) {
                return 2319;
            }
        }
        final boolean isExpirable = message.isExpirable();
        Logger2.d("FakeDispatcher", "isLiveNotification: " + isExpirable);
        // An expirable message needs the platform's origin-notification support (2320) and that
        // feature switched on (2326). Its message type must also be 0, or the type is returned as
        // the code.
        if (isExpirable) {
            boolean supportLiveNotification = PushInterfaceManager.getInstance().isSupportOriginNotification();
            if (!supportLiveNotification) {
                return 2320;
            }
            if (!PushInterfaceManager.getInstance().isOriginNotificationOpen()) {
                return 2326;
            }
            errorCode = message.getMsgType();
            if (errorCode != 0) return errorCode;
        }
        // For text-only messages, 2200 is returned when notifications are disabled for the
        // package. The check is skipped when no AppInfo is found for the package and user.
        if (message.isTextOnly()) {
            AppInfo app = DependencyManager.getInstance().getAppInfoManager().getAppInfo(message.getLargeIconUrl(), message.getUserId());
            if (app != null) {
                if (!PushInterfaceManager.getInstance().areNotificationsEnabledForPackage(message.getLargeIconUrl(), app.getUid())) {
                    return 2200;
                }
            }
        }
        return 0;
    }
}
