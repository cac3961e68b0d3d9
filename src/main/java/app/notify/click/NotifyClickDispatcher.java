/*
 * Forwards a user's click on a stored push message to the third-party app named in that message,
 * and reports each outcome as an event. onMsgClick validates the message and its target app, then
 * records a PendingClick in a concurrent map keyed by message and user. It then either sends the
 * command at once, when the target is running, or schedules a timeout. Whichever of the timeout
 * task or the onNoticeStop process callback first removes the map entry does the dispatch or the
 * failure report. onSendThirdAppAckResult reports the target's acknowledgement separately.
 */
package app.notify.click;

import android.content.Context;
import android.text.TextUtils;

import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.push.ListenerRegistry;
import app.push.command.CommandCreater;
import app.push.command.OnNotifyClickSendToThirdAppSendCommand;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util2.Logger2;
import app.util2.NumberParser;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.appinfo.AppInfoQuery;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.notice.NoticeCallback;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MessageIdentity;

import sender.CommandSender;

import push.appcheck.PushCheckClientApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyClickDispatcher implements ClickCallback, NoticeCallback {
    private static final String TAG = "NotificationClickSendToThirdAppImpl";
    private PushConfig2 monitorConfig;
    private AppInfoQuery appInfoManager;
    private PushCheckClientApp sdkSupportChecker;
    // 等待分发的点击事件，按消息与用户区分
    private ConcurrentHashMap<MessageIdentity, PendingClick> pendingDispatches = new ConcurrentHashMap<>();

    /**
     * Registering here means the instance gets onNoticeStop callbacks from the moment it exists;
     * monitorConfig is checked for null only inside onNoticeStop.
     */
    public NotifyClickDispatcher(PushConfig2 monitorConfig, AppInfoQuery appInfoManager, PushCheckClientApp sdkSupportChecker) {
        this.monitorConfig = monitorConfig;
        this.appInfoManager = appInfoManager;
        this.sdkSupportChecker = sdkSupportChecker;
        ListenerRegistry.getInstance().getNoticeCache().register(this);
    }

    /**
     * Pairs the stored message with its non-empty target package once every check in
     * validateDispatch has passed, so onMsgClick need not look either up again.
     */
    private static class ValidatedClick {
        final StoredMessage message;
        final String thirdPkg;
        ValidatedClick(StoredMessage message, String thirdPkg) {
            this.message = message;
            this.thirdPkg = thirdPkg;
        }
    }

    /**
     * Used when the target is already running; the map entry is removed only after sending, so a
     * duplicate click arriving meanwhile is rejected by addPending. An unparsable clickTime
     * becomes 0.
     */
    private void dispatchAndRelease(MessageIdentity key, StoredMessage storedMessage, String clickTime) {
        dispatchClick(storedMessage, NumberParser.parseLongOr(clickTime, 0));
        removePending(key);
    }

    /**
     * Stores the timer id on the pending item so onNoticeStop can cancel it; the delay is the
     * configured wait time, the same window onNoticeStop checks against.
     */
    private void scheduleTimeout(MessageIdentity key, PendingClick item, StoredMessage storedMessage, String thirdPkg, int userId, String clickTime) {
        item.setTimerTaskId(TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                onDispatchTimeout(key, storedMessage, thirdPkg, userId, clickTime);
            }
        }, monitorConfig.getNotifyClickSendToThirdAppWaitTime()));
    }

    /**
     * Runs on the timer after the wait time. Removing the entry first makes this path and
     * onNoticeStop exclusive: whichever removes it acts, and the other finds null.
     */
    private void onDispatchTimeout(MessageIdentity key, StoredMessage storedMessage, String thirdPkg, int userId, String clickTime) {
        try {
            Logger2.d(TAG, "onDispatchTimeout begin");
            if (takePending(key) == null) {
                Logger2.d(TAG, "onDispatchTimeout: already dispatched, skip");
                return;
            }
            // A target that is running by now still gets the click even though no process callback
            // took the entry; otherwise the click is reported with code 3 and dropped.
            if (AbeProcessObserver.getInstance().isSurviveByPkgName(new IPushInterface.AppIdentity(thirdPkg, userId))) {
                dispatchClick(storedMessage, NumberParser.parseLongOr(clickTime, 0));
            } else {
                // 第三方应用未被拉起，上报未拉起结果
                reportDispatchResult(storedMessage, 3, 0);
            }
        } catch (Exception e) {
            // Any failure clears the entry and is reported with code 6, so a broken item does not
            // stay in the map.
            removePending(key);
            reportDispatchResult(storedMessage, 6, 0);
            Logger2.error(TAG, "onDispatchTimeout error", e);
        }
    }

    /**
     * Builds the command, sends it to the target package and user stored in the message, and
     * reports the send result; a null message or a null command ends with only a log line and no
     * report.
     */
    private void dispatchClick(StoredMessage storedMessage, long clickTime) {
        if (storedMessage == null) {
            Logger2.d(TAG, "dispatchClickToThirdApp storedMessage is empty");
            return;
        }
        OnNotifyClickSendToThirdAppSendCommand command = CommandCreater.createNotifyClickSendToThirdAppCommand(storedMessage, clickTime);
        if (command == null) {
            Logger2.d(TAG, "dispatchClickToThirdApp command is null");
            return;
        }
        int code = CommandSender.sendCommandToClient(
                PushCoreController.getInstance().getContext(),
                command,
                storedMessage.getThirdPackageName(),
                storedMessage.getUserId());

        // Send code 0 reports behalf_result 1 with no error_code. A positive code reports
        // behalf_result 0 plus that code, e.g. code 2 gives error_code=2, behalf_result=0. A
        // negative code gets behalf_result 0 and no error_code, because reportDispatchResult adds
        // only positive codes.
        if (code != 0) {
            reportDispatchResult(storedMessage, code, 0);
        } else {
            reportDispatchResult(storedMessage, code, 1);
        }
    }

    /**
     * Returns the removed item, or null if another path removed it first; ConcurrentHashMap.remove
     * is atomic, so only one caller receives the item.
     */
    private PendingClick takePending(MessageIdentity key) {
        return pendingDispatches.remove(key);
    }

    private void removePending(MessageIdentity key) {
        pendingDispatches.remove(key);
    }

    /**
     * Only the first click for a message and user is accepted until its entry is removed; a later
     * click gets false and is dropped without a report.
     */
    private boolean addPending(MessageIdentity key, PendingClick item) {
        // 尝试原子插入，若已存在则返回旧值
        PendingClick existing = pendingDispatches.putIfAbsent(key, item);
        if (existing != null) {
            Logger2.e(TAG, "duplicate click, already dispatching, key:", key);
            return false;
        }

        return true;
    }

    @Override
    public void onMsgClick(long msgId, int userId, String clickTime, String pkgName) {
        Logger2.e(TAG, "onMsgClick msgId:", msgId, " pkgName:", pkgName, " clickTime:", clickTime, " userId:", userId);
        try {
            // A missing cache, a missing message or a non-third-party message return null
            // silently; every other rejection is already reported inside validateDispatch.
            ValidatedClick validated = validateDispatch(msgId, userId);
            if (validated == null) {
                Logger2.e(TAG, "validateThirdAppDispatch failed, skip msgid=", msgId, " pkg= ", pkgName);
                return;
            }

            MessageIdentity key = new MessageIdentity(msgId, userId);
            // The item's identity comes from the target package and userId, which is what
            // onNoticeStop matches; the fourth argument is filled from the message's large icon
            // URL.
            PendingClick item = new PendingClick(
                    String.valueOf(msgId), clickTime, userId, validated.message.getLargeIconUrl(), validated.thirdPkg);

            if (!addPending(key, item)) {
                Logger2.e(TAG, "is already dispatching, skip msgid=", msgId, " pkg= ", pkgName);
                return;
            }

            boolean isThirdAppAlive = AbeProcessObserver.getInstance()
                    .isSurviveByPkgName(new IPushInterface.AppIdentity(validated.thirdPkg, userId));

            // A running target gets the command now; otherwise the click waits for either the
            // target's process callback or the timeout.
            if (isThirdAppAlive) {
                dispatchAndRelease(key, validated.message, clickTime);
            } else {
                scheduleTimeout(key, item, validated.message, validated.thirdPkg, userId, clickTime);
            }

            Logger2.e(TAG, "onMsgClick end, isThirdAppAlive:", isThirdAppAlive);

        } catch (Throwable e) {
            // Catching Throwable keeps any failure from reaching the caller of the click callback.
            Logger2.error(TAG, "onMsgClick error:", e);
        }
    }

    /**
     * Nothing is done here; pending clicks are handled only in onNoticeStop.
     */
    @Override
    public void onNoticeStart(String pkgName, int userId, int pid) {
    }

    /**
     * 应用进程创建时的回调函数
     *
     * @param pkgName 第三方应用包名
     * @param pid     进程 pid
     * @param uid     进程 uid
     */
    @Override
    public void onNoticeStop(String pkgName, int pid, int uid) {
        Logger2.e(TAG, "onProcessCreated pkgName:", pkgName, " pid:", pid, " uid:", uid);
        // 条件校验
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.e(TAG, "onProcessCreated invalid pkgName: ", pkgName);
            return;
        }

        // Returning early when nothing is pending skips the cache and config lookups on every
        // process event.
        if (pendingDispatches.isEmpty()) {
            Logger2.e(TAG, "onProcessCreated mPendingDispatches is empty, pkgName: ", pkgName);
            return;
        }

        Context context = PushCoreController.getInstance().getContext();
        if (context == null) {
            Logger2.info(TAG, "onProcessCreated context is null");
            return;
        }

        MessageStore messageStore = MqttPushConnection.getInstance(context).getMessageCache();
        if (messageStore == null) {
            Logger2.error(TAG, "onProcessCreated messageStore is null");
            return;
        }
        // The uid is mapped to a user id so this identity can equal the one each PendingClick
        // built from its target package and user.
        int tmpUserId = PushInterfaceManager.getInstance().getUserId(uid);
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkgName, tmpUserId);
        long now = System.currentTimeMillis();
        PushConfig2 monitorConfig1 = this.monitorConfig;
        if (monitorConfig1 == null) {
            Logger2.info(TAG, "onProcessCreated mMonitorConfig is null");
            return;
        }

        long waitTime = monitorConfig1.getNotifyClickSendToThirdAppWaitTime();

        // Iterating a ConcurrentHashMap is weakly consistent, so entries added or removed
        // concurrently may or may not be seen; the takePending result below decides which path
        // handles an entry.
        for (Map.Entry<MessageIdentity, PendingClick> mapEntry : pendingDispatches.entrySet()) {
            PendingClick item = mapEntry.getValue();
            if (item == null || !identity.equals(item.getPushIdentity())) {
                continue;
            }

            PendingClick dispatchItem = takePending(mapEntry.getKey());
            if (dispatchItem == null) {
                Logger2.e(TAG, "onProcessCreated item already dispatched, skip: ", item.getMsgId());
                continue;
            }

            // -1 is the default and means no timer was scheduled, because the target was running
            // at click time; otherwise the timeout is cancelled, and if it still fires it finds
            // the entry gone and skips.
            int timeTaskId = item.getTimerTaskId();
            if (timeTaskId >= 0) {
                TimerManager.getHandlerTimer().cancel(timeTaskId);
            }

            // 时间窗口校验
            long itemClickTime = NumberParser.parseLongOr(item.getClickTime(), 0);
            // The message is reloaded by id for the user derived from this process; if it is no
            // longer cached, the item is dropped without a report.
            StoredMessage message1 = messageStore.getMessage(item.getMsgId(), tmpUserId);
            if (message1 == null) {
                Logger2.e(TAG, "onProcessCreated storedMessage is null, msgId: ", item.getMsgId());
                continue;
            }
            // Clicks outside the wait window are reported with code 3 instead of sent. Example:
            // with waitTime 5000 ms, a click 3000 ms ago is dispatched and one 8000 ms ago is
            // reported. A clickTime that failed to parse counts as 0, so the gap equals the
            // current epoch time and is reported unless the wait time is that large.
            if (Math.abs(now - itemClickTime) > waitTime) {
                reportDispatchResult(message1, 3, 0);
            } else {
                dispatchClick(message1, NumberParser.parseLongOr(item.getClickTime(), 0));
            }
        }

        Logger2.e(TAG, "onProcessCreated finished. pkgName: ", pkgName, ", remaining items: ", pendingDispatches.size());
    }

    @Override
    public void onSendThirdAppAckResult(String msgId, int userId, String srcPkg) {
        Logger2.e(TAG, "onSendThirdAppAckResult msgId:", msgId, " userId:", userId, " srcPkg:", srcPkg);
        // Reports errorCode -1, which adds no error_code, with behalf_result 2 for the
        // acknowledgement; no pending state is touched.
        MessageStore messageCache = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache();
        if (messageCache == null) {
            Logger2.d(TAG, "onSendThirdAppAckResult messageStore == null");
            return;
        }
        StoredMessage msg = messageCache.getMessage(String.valueOf(msgId), userId);
        if (msg == null) {
            Logger2.d(TAG, "onSendThirdAppAckResult msg is null");
            return;
        }
        reportDispatchResult(msg, -1, 2);
    }

    /**
     * Builds the parameter map for one report event. error_code appears only for codes above zero,
     * so success, acknowledgement and negative send codes carry none, and the ap field is filled
     * from the message's large icon URL.
     */
    private void reportDispatchResult(StoredMessage storedMessage, int errorCode, int behalfResult) {
        if (storedMessage == null) {
            Logger2.d(TAG, "reportDispatchResult: storedMessage is empty");
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (errorCode > 0) {
            params.put("error_code", String.valueOf(errorCode));
        }
        params.put("behalf_result", String.valueOf(behalfResult));
        params.put("app_id", storedMessage.getSourcePackage());
        params.put("ap", storedMessage.getLargeIconUrl());
        params.put("message_id", storedMessage.getMessageId());
        params.put("behalf_pkg", storedMessage.getThirdPackageName());
        OfflineMessage event = ReportMsgFactory.createEvent("00755|050", params, true);
        ReporterCenter.getInstance().report(event);
        Logger2.e(TAG, "reportDispatchResult:", " params:", params);
    }

    /**
     * Checks run in a fixed order and the first failure wins: an empty target package reports 5,
     * missing app info reports 4, an app with neither system flag nor system signature reports 1,
     * and a target whose SDK lacks support reports 2.
     */
    private ValidatedClick validateDispatch(long msgId, int userId) {
        MessageStore messageCache = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache();
        if (messageCache == null) {
            Logger2.d(TAG, "messageStore == null");
            return null;
        }

        StoredMessage msg = messageCache.getMessage(String.valueOf(msgId), userId);
        if (msg == null) {
            Logger2.e(TAG, "msg is null, msgId:", msgId);
            return null;
        }
        if (!msg.isThirdPackageMsg()) {
            Logger2.e(TAG, "shouldDispatchClickToThirdApp is false, msgId:", msgId);
            return null;
        }
        String thirdPkgName = msg.getThirdPackageName();
        Logger2.e(TAG, "thirdPkgName:", thirdPkgName);
        if (TextUtils.isEmpty(thirdPkgName)) {
            reportDispatchResult(msg, 5, 0);
            return null;
        }

        AppInfo appInfo = appInfoManager.getAppInfo(thirdPkgName, userId);
        if (appInfo == null) {
            Logger2.e(TAG, "appInfo is null, thirdPkgName:", thirdPkgName);
            reportDispatchResult(msg, 4, 0);
            return null;
        }

        // Either the system flag or the system signature is enough to pass.
        if (!appInfo.isSystemFlag() && !appInfo.isSystemSig()) {
            Logger2.e(TAG, "appInfo is not system flag or sig, thirdPkgName:", thirdPkgName);
            reportDispatchResult(msg, 1, 0);
            return null;
        }

        if (!sdkSupportChecker.isNotifyClickSendToThirdAppSupported(new IPushInterface.AppIdentity(thirdPkgName, userId))) {
            Logger2.e(TAG, "sdk not support notifyClickSendToThirdApp, thirdPkgName:", thirdPkgName);
            reportDispatchResult(msg, 2, 0);
            return null;
        }

        return new ValidatedClick(msg, thirdPkgName);
    }
}
