/*
 * Decides whether an inner-push notification message may be shown, then hands it to the client
 * app. doDispatch runs first and chains the parent checks (which also build messageCommand) with
 * registration, hidden and skip-type checks, returning the first non-zero code. onDispatch then
 * consults the delay interceptor, makes sure the sender has its push channel, and calls
 * dispatchToClient, which may hand the command to a scene manager instead of sending it. Every
 * failure code, and the final send code, reaches the shared callback if one is set, except when a
 * message is delayed or taken over by a scene manager.
 */
package dispatch;

import android.content.Context;
import android.util.Log;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import sender.CommandSender;
import app.callback.MessageStatusListener;
import app.push.command.OnNotifyArrivedCommand;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.scene3.SceneNotifyManager;
import app.util2.Logger2;
import app.util2.VersionUtil;
import push.scene2.SceneMultipleManager;
import push.scene2.SceneMultipleTask;

/**
 * 内推消息分发
 */
class InnerNotifyDispatcher extends NoticeDispatcher {

    private static final String TAG = "InnerNotifyDispacher";

    /**
     * Returns 1023 only for a non-dismissible message whose skip type number is 4 and whose SDK
     * version, looked up with getLargeIconUrl() as the key, fails VersionUtil.isAtLeast against
     * 210; every other case returns 0.
     */
    private int checkSkipTypeWithSdkVersion(MessageStore.StoredMessage storedMessage) {
        // Dismissible messages bypass the version rule entirely.
        if (storedMessage.isDismissible()) {
            return 0;
        }
        // skipType为4时，客户端版本低于210则校验失败
        if (storedMessage.getNotificationInfo().getSkipType().getNumber() == 4) {
            // The version is turned into a String and parsed back to a Long, so a value that does
            // not parse throws NumberFormatException and ends in the catch below.
            String version = String.valueOf(DependencyManager.getInstance().getCoreSettings().getSdkVersion(storedMessage.getLargeIconUrl()));
            try {
                if (!VersionUtil.isAtLeast(Long.valueOf(version), 210L)) {
                    return 1023;
                }
            } catch (NumberFormatException e) {
                // A version that cannot be parsed is only logged, so the check passes and the
                // method falls through to return 0.
                Log.e(TAG, "checkSkipTypeWithSdkVersion NumberFormatException exception");
            }
        }
        return 0;
    }

    public InnerNotifyDispatcher(MessageInterceptor delayDispatcher) {
        // onDispatch consults this interceptor before anything is sent; null disables the delay
        // step.
        this.delayDispatcher = delayDispatcher;
    }

    /**
     * 将通知消息分发至客户端
     */
    protected void dispatchToClient(OnNotifyArrivedCommand command, MessageStore.StoredMessage storedMessage) {

        Context context = PushCoreController.getInstance().getContext();

        // SceneNotifyManager is asked only when processSceneCommand returns false. If
        // processSceneCommand is true but checkSceneCondition is false, neither scene manager
        // keeps the message and it continues through the normal checks below.
        if (SceneMultipleManager.getInstance().processSceneCommand(command, context)) {
            SceneMultipleTask task =
                    new SceneMultipleTask(storedMessage.getLargeIconUrl(), command);

            if (SceneMultipleManager.getInstance().checkSceneCondition(task)) {
                SceneMultipleManager.getInstance().handleMultipleScene(task);
                // The scene manager now owns the message, so no callback result is reported here.
                return;
            }
        } else if (SceneNotifyManager.getInstance().needsDelay(command)) {
            SceneNotifyManager.getInstance().submitTask(storedMessage.getLargeIconUrl(), command);
            return;
        }

        // Intercept and shield checks run in this order, and the first non-zero code is reported
        // and stops the send.
        int code = checkIntercept(storedMessage);
        Logger2.d(TAG, "checkIsReceiveTheSameMsg code: " + code);
        if (code != 0) {
            if (callback != null) {
                callback.onResult(code);
            }
            return;
        }

        code = checkShield(storedMessage);

        if (code != 0) {
            if (callback != null) {
                callback.onResult(code);
            }
            return;
        }

        code = CommandSender.sendCommandToClient(context, command, storedMessage.getAppPackage(), storedMessage.getUserId());

        // The callback receives the send code even on success, when it is 0.
        if (callback != null) {
            callback.onResult(code);
        }
        if (code != 0) {
            Logger2.d(TAG, "message id: " + command.getNotifyId() + ", 展示前校验不通过：  " + code);
            Logger2.record(PushCoreController.getInstance().getContext(),
                    "消息分发至client端失败通知，原因：" + code + ", 消息id: " + command.getNotifyId());
        }
    }

    protected void innerAppPushChannelCheckAndCreate(MessageStore.StoredMessage msg) {

        // Only messages whose isNew() is true get the channel check; all others return at once.
        if (!msg.isNew()) {
            return;
        }
        boolean hasChannel = PushInterfaceManager.getInstance().hasNotifyChannelByPkg(msg.getSenderIdentity(), "vivo_push_channel");
        Logger2.d(TAG, " innerAppPushChannelCheckAndCreate hasNotifyChannel = " + hasChannel);
        if (!hasChannel) {
            // The creation result is only logged, so a failure here does not stop the dispatch
            // that follows.
            boolean result = PushInterfaceManager.getInstance().createPushChannelByPkg(msg.getSenderIdentity());
            Logger2.d(TAG, " innerAppPushChannelCheckAndCreate result = " + result);
        }

    }

    @Override
    protected void onDispatch(MessageStore.StoredMessage msg) {

        // messageCommand is built by the parent doDispatch, so reaching this point without it
        // means doDispatch did not complete; no callback result is sent in that case.
        if (messageCommand == null) {
            Log.e(TAG, "OnNotifyArrivedSendCommand createCommand error");
            return;
        }

        if (delayDispatcher != null) {
            // A null DelayResult, or one that is neither delayed nor intercepted, lets the message
            // continue to the normal dispatch path.
            DelayResult delayResult = delayDispatcher.checkDelay(msg);
            if (delayResult != null) {
                if (delayResult.isDelayed()) {
                    Context context = PushCoreController.getInstance().getContext();
                    Logger2.logImportant(TAG, msg.getMessageRecord() + " has  delayed, delayCode: " + delayResult.getCode());
                    Logger2.record(context, msg.getMessageRecord() + " has  delayed, delayCode: " + delayResult.getCode());
                    List<MessageStatusListener> listenerList = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
                    if (listenerList != null && listenerList.size() > 0) {
                        for (MessageStatusListener listener : listenerList) {
                            if (listener != null) {
                                // Every registered non-null status listener is told about the
                                // delay; the callback is not invoked, because the message has been
                                // held back rather than rejected.
                                listener.onMessageDelayed(msg, delayResult.getCode());
                            }
                        }
                    }
                    return;
                } else if (delayResult.isIntercepted()) {
                    // An intercepted result with code 0 ends the dispatch silently without calling
                    // the callback.
                    if (delayResult.getCode() != 0 && callback != null) {
                        callback.onResult(delayResult.getCode());
                    }
                    return;
                }
            }
        }
        innerAppPushChannelCheckAndCreate(msg);

        if (msg.isHighPriority()) {
            DependencyManager.getInstance().getSwitchesManager().reportSwitchState(msg.getAppPackage(), msg.getMessageId());
        }
        // The message timestamp becomes the command's arrive time before the command is sent.
        messageCommand.setArriveTime(msg.getTimeStamp());
        dispatchToClient(messageCommand, msg);
    }

    @Override
    protected int doDispatch(MessageStore.StoredMessage storedMessage) {
        // Parent checks run first and also create messageCommand, so that command exists even when
        // a later check here rejects the message.
        int code = super.doDispatch(storedMessage);
        if (code != 0) {
            return code;
        }
        code = checkRegistered(storedMessage);
        if (code != 0) {
            // A failed registration check also triggers checkSubscribeResult before its code is
            // returned.
            checkSubscribeResult(storedMessage);
            return code;
        }

        code = checkHidden(storedMessage, true);
        if (code != 0) {
            return code;
        }

        code = checkSkipTypeWithSdkVersion(storedMessage);
        if (code != 0) {
            return code;
        }

        return 0;
    }

    /**
     * This override and the two after it each return true unconditionally, turning on the matching
     * base-class check for every inner-push message.
     */
    @Override
    protected boolean isArchivalCheckEnabled() {
        return true;
    }

    @Override
    protected boolean isPackageCheckEnabled() {
        return true;
    }

    @Override
    protected boolean isInstallCheckEnabled() {
        return true;
    }
}
