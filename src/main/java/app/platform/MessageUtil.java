/*
 * Helpers for push message handling: they classify the sender's process, look up a package's
 * recorded version, change message status in the connection's store, send stat reports, and post
 * notifications by app type. App type codes 0, 1 and 2 (native, SDK, hybrid) choose the lookup and
 * send paths. recallWaitingMessage and notifyMessage both end by clearing the matching worker
 * record in NotifyWorkerManager and cancelling its ClockingManager task through
 * removeHandledWorkerBySlot. The store lookup and both store updates hold the class lock, so they
 * run one at a time.
 */
package app.platform;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.notice.controller.NotifyWorkerManager;
import com.vivo.push.notice.controller.NotifyWorkerManager.NotifyWorkerTask;
import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import app.push.command.OnNotifyArrivedCommand;
import app.push.command2.StatEvent;
import app.push.settings.ClientSubscribeManager;
import app.util2.Logger2;

import app.backup.BackupStore.StoredBackup;
import app.crypto.ClockingManager;
import dispatch.DispatchManager;

import java.util.HashMap;

import push.fakenotice.FakeNotifySendTask;
import push.fakenotice.FakeNotifySendTask2;
import registrar.PushRegistrar;
import app.model.SubscribeItem;

public class MessageUtil {
    private static final String TAG = "MessageUtil";

    /**
     * Classifies the sender's process. It returns -1 when the sender identity is invalid, 1 when
     * the observer reports the sender not surviving, 2 when the app is in the foreground for the
     * message's user, and 3 when it survives but is not in the foreground. The checks run in that
     * order, so the foreground query happens only for a surviving sender.
     */
    public static int getProcessState(com.vivo.push.docking.MessageStore.StoredMessage pushMessage) {
        if (!pushMessage.getSenderIdentity().isValid()) {
            return -1;
        }
        boolean isSurvive = AbeProcessObserver.getInstance().isSurviveByPkgName(pushMessage.getSenderIdentity());
        if (!isSurvive) {
            return 1;
        }
        boolean isForeground = AbeProcessObserver.getInstance().isForeground(pushMessage.getAppPackage(), pushMessage.getUserId());
        if (isForeground) {
            return 2;
        }
        return 3;
    }

    /**
     * Looks up the version recorded for the message's package. It returns -1 for a null message,
     * an empty package name, a package with no record, or an app type other than native (0) or SDK
     * (1). SDK apps are read from the stored backup table and native apps from the client
     * subscription manager.
     */
    public static long getAppVersion(MqttPublishPayload.MessageInfo msgInfo) {
        if (msgInfo == null || TextUtils.isEmpty(msgInfo.getPackageName())) {
            return -1;
        }
        int appType = msgInfo.getAppType();
        long appVersion = -1;
        if (isSdkAppType(appType)) {
            StoredBackup subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getStoredBackupByPkgName(msgInfo.getPackageName());
            if (subscribeItem == null) {
                return -1;
            }
            return subscribeItem.getSdkVersion();
        }
        if (isNativeAppType(appType)) {
            SubscribeItem subscribeItem = ClientSubscribeManager.getInstance(PushCoreController.getInstance().getContext()).getClientByPackage(msgInfo.getPackageName());
            if (subscribeItem == null) {
                return -1;
            }
            // If getSdkVersion yields a value wider than int, the cast keeps only the low 32 bits,
            // sign-extended, before widening back to long. A stored 4294967297 comes back as 1.
            appVersion = (long) ((int) subscribeItem.getSdkVersion());
        }
        return appVersion;
    }

    /**
     * Answers whether a message id is already stored by the connection. An empty id counts as
     * handled, so callers skip it.
     */
    public static boolean isMessageHandled(Context ctx, String messageId) {
        synchronized (MessageUtil.class) {
            if (TextUtils.isEmpty(messageId)) {
                return true;
            }
            long id = 0;
            try {
                id = Long.parseLong(messageId);
            } catch (Exception e) {
                Logger2.error(TAG, "isMsgHandled::" + e.getMessage());
            }
            // Negative numeric ids such as "-5" are reported as not handled without touching the
            // store.
            if (id < 0) {
                return false;
            }
            return MqttPushConnection.getInstance(ctx).isMessageStored(messageId);
        }
    }

    /**
     * Marks the message's status in the connection's store for the given user; an empty id is only
     * logged. Both the synchronized modifier and the inner block take the same class lock, which
     * also serializes it with isMessageHandled and discardMessage.
     */
    public static synchronized void deleteMessage(Context ctx, String messageId, int userId) {
        synchronized (MessageUtil.class) {
            Logger2.d(TAG, "delete message " + messageId);
            if (TextUtils.isEmpty(messageId)) {
                Logger2.error(TAG, "messageId is null");
            } else {
                MqttPushConnection.getInstance(ctx).markMessageStatus(messageId, userId);
            }
        }
    }

    /**
     * Same locking and empty-id handling as deleteMessage, but it calls updateMessageStatus
     * instead of markMessageStatus.
     */
    public static synchronized void discardMessage(Context ctx, String messageId, int userId) {
        synchronized (MessageUtil.class) {
            Logger2.d(TAG, "discard message " + messageId);
            if (TextUtils.isEmpty(messageId)) {
                Logger2.error(TAG, "messageId is null");
            } else {
                MqttPushConnection.getInstance(ctx).updateMessageStatus(messageId, userId);
            }
        }
    }

    /**
     * Builds the report parameters. messageID is always set, remoteAppId only when non-empty, and
     * sysUserId only for a user id of 0 or more, so -1 leaves it out.
     */
    public static boolean reportMessage(Context context, String remoteAppId, long messageId, long reportType, int userId) {
        Logger2.d(TAG, "report message: " + messageId + ", reportType: " + reportType);
        HashMap<String, String> params = new HashMap<>();
        params.put("messageID", String.valueOf(messageId));
        if (!TextUtils.isEmpty(remoteAppId)) {
            params.put("remoteAppId", remoteAppId);
        }
        if (userId >= 0) {
            params.put("sysUserId", String.valueOf(userId));
        }
        return reportEvent(context, reportType, params);
    }

    /**
     * Withdraws a message still waiting in the worker slot for remoteApp. It acts only when the
     * slot holds a worker whose getRemainingTime equals messageId and whose status is not
     * COMPLETE.
     */
    public static void recallWaitingMessage(Context ctx, String appId, String remoteApp, long messageId, int slot) {

        if (ctx == null || TextUtils.isEmpty(remoteApp)) {
            return;
        }
        NotifyWorkerTask task = NotifyWorkerManager.getInstance().getWorker(remoteApp, slot);
        if (task == null || messageId != task.getRemainingTime() || NotifyWorkerManager.Status.COMPLETE.equals(NotifyWorkerManager.getInstance().getStatus(remoteApp, slot))) {
            return;
        }
        // The worker record and its timer task are dropped first; then report type 1031 is sent
        // and the message is discarded in the store. slot is passed as the user id to both
        // reportMessage and discardMessage.
        removeHandledWorkerBySlot(remoteApp, String.valueOf(messageId), slot);
        Logger2.d(TAG, "undo waiting message " + messageId);
        Logger2.logWithContext(ctx, "回收等待中的消息： " + messageId);
        reportMessage(ctx, appId, messageId, 1031, slot);
        discardMessage(ctx, String.valueOf(messageId), slot);
    }

    /**
     * Sends a notification for an arrived command according to its message's app type, then clears
     * the handled worker for the command's notify id and user. Nothing happens if the context,
     * package name, command or its message info is missing.
     */
    public static void notifyMessage(Context ctx, String pkgName, OnNotifyArrivedCommand command) {
        if (ctx != null && !TextUtils.isEmpty(pkgName) && command != null && command.getMessageInfo() != null) {
            int appType = command.getMessageInfo().getAppType();
            Logger2.d(TAG, "notify message is " + command.getNotifyId() + ", app type is " + appType + ", pkg is " + pkgName);
            // Hybrid apps (type 2) use the second send task. The early return keeps them off the
            // native/SDK path below, so the cleanup call is repeated here.
            if (isHybridAppType(appType)) {
                new FakeNotifySendTask2(ctx, command).send();
                removeHandledWorkerBySlot(pkgName, String.valueOf(command.getNotifyId()), command.getUserId());
                return;
            }
            if (isNativeAppType(appType) || isSdkAppType(appType)) {
                new FakeNotifySendTask(ctx, pkgName, command).send();
            } else {
                Logger2.warn(TAG, "unsupport app type " + appType);
                DispatchManager.getInstance().notifyDispatchResult(command.getClient(), 2175, null);
            }
            removeHandledWorkerBySlot(pkgName, String.valueOf(command.getNotifyId()), command.getUserId());
        }
    }

    /**
     * Maps app type codes 0 to 7 to fixed channel names; any other code yields an empty string.
     */
    public static String getChannelName(int appType) {
        switch (appType) {
            case 0:
                return "VPushChannel_0";
            case 1:
                return "VPushChannel_1";
            case 2:
                return "VPushChannel_2";
            case 3:
                return "GENERAL";
            case 4:
                return "VPushChannel_4";
            case 5:
                return "vivo_push_channel";
            case 6:
                return "VPushChannel_6";
            case 7:
                return "VPushChannel_7";
            default:
                return "";
        }
    }

    /**
     * Wraps the params in a stat event of the given type and sends it through the registrar,
     * addressed to this context's own package. It returns true on every path that does not throw.
     * ctx must be non-null because its package name is read.
     */
    public static boolean reportEvent(Context ctx, long reportType, HashMap<String, String> params) {
        StatEvent event = new StatEvent(reportType);
        event.setParams(params);
        PushRegistrar.sendCommand(ctx, ctx.getPackageName(), event);
        return true;
    }

    /**
     * App type codes used across this class: 0 is native (here), 1 is SDK (isSdkAppType) and 2 is
     * hybrid (isHybridAppType).
     */
    public static boolean isNativeAppType(int appType) {
        if (appType == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSdkAppType(int appType) {
        if (appType == 1) {
            return true;
        }
        return false;
    }

    public static boolean isHybridAppType(int appType) {
        if (appType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Clears the worker stored under remoteApp when it belongs to that app and its
     * getRemainingTime, as a string, equals msgID: a worker value of 1234 matches "1234" but not
     * "01234". The timer task is cancelled whenever the worker exists and ClockingManager still
     * has its task id, even if the id check failed.
     */
    public static void removeHandledWorker(String remoteApp, String msgID) {
        if (!TextUtils.isEmpty(remoteApp)) {
            NotifyWorkerTask task = NotifyWorkerManager.getInstance().getWorkerByKey(remoteApp);
            if (task != null && remoteApp.equals(task.getId()) && String.valueOf(task.getRemainingTime()).equals(msgID)) {
                Logger2.d(TAG, "msg " + msgID + " has handled, remove worker info.");
                NotifyWorkerManager.getInstance().removeWorkerByKey(remoteApp);
            }
            if (task != null && ClockingManager.getInstance().hasTask(task.getTaskId())) {
                Logger2.d(TAG, "msg " + msgID + " has handled, remove job task.");
                ClockingManager.getInstance().cancelTask(task.getTaskId());
            }
        }
    }

    /**
     * Slot-keyed form of removeHandledWorker with the same matching and cancel rules. A negative
     * slot or an empty app name skips everything.
     */
    public static void removeHandledWorkerBySlot(String remoteApp, String msgID, int slot) {
        if (!TextUtils.isEmpty(remoteApp) && slot >= 0) {
            NotifyWorkerTask task = NotifyWorkerManager.getInstance().getWorker(remoteApp, slot);
            if (task != null && remoteApp.equals(task.getId()) && String.valueOf(task.getRemainingTime()).equals(msgID)) {
                Logger2.d(TAG, "msg " + msgID + " has handled, remove worker info.");
                NotifyWorkerManager.getInstance().removeWorker(remoteApp, slot);
            }
            if (task != null && ClockingManager.getInstance().hasTask(task.getTaskId())) {
                Logger2.d(TAG, "msg " + msgID + " has handled, remove job task.");
                ClockingManager.getInstance().cancelTask(task.getTaskId());
            }
        }
    }

    /**
     * Hybrid apps post under one fixed package; every other type uses its own package name.
     */
    public static String getChannelPackage(String packageName, int appType) {
        if (isHybridAppType(appType)) {
            return "com.vivo.hybrid";
        }
        return packageName;
    }
}
