/*
 * Wraps one arrived notification command with its display-scene data and decides whether, when and
 * how it is shown. The constructor copies scene type, targets, delay and deadline from the
 * command. needsDelay checks that these values are usable, and getTriggerTime computes the latest
 * moment to show the notification. handleTask runs the subscription, interception and duplicate
 * checks, then sends, shows or discards the message. A volatile handled flag makes handleTask
 * return at once after a conclusive outcome, and equality by notify id and user id lets the
 * manager spot duplicates.
 */
package app.scene3;

import android.content.Context;

import app.crypto.MessageFilter;
import app.model.SubscribeItem;
import app.platform.MessageUtil;
import app.push.command.OnNotifyArrivedCommand;
import app.push.settings.ClientSubscribeManager;
import app.push.settings.ConfigManager;
import app.logging.LogStorageManager;
import app.util2.Logger2;
import app.util2.NetUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttMsgDispatcher;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MessageIdentity;

import dispatch.DispatchManager;

import sender.CommandSender;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * @ClassName SceneTask
 * @Description 场景相关任务封装
 */
public class SceneTask {

    /** 定时任务。用于展示延迟策略或指定展示时间范围时使用，达到符合条件时再下发伪装通知 */
    private Runnable runnable;
    /** 定时任务id */
    private int scheduleId = -1;
    /** 定时JobId */
    private int jobId;
    /** 指令（包含了MessageInfo等信息） */
    private OnNotifyArrivedCommand command;
    /** 场景类型（0：目标应用在前台时展示，1：目标应用不在前台时展示。详情见{@link MqttPublishPayload.DisplaySceneInfo}） */
    private int sceneType;
    /** 目标应用列表 */
    private List<String> sceneTargets;
    /** 消息展示截止时间（秒） */
    private int deadlineTime;
    /** 延迟展示时间 */
    private int delayTime;
    /**
     * Set by the manager before handling. It drives the subscription lookup and the cache cleanup
     * in handleTask.
     */
    private String pkgName;
    /** 是否已处理，防止重复处理 */
    private volatile boolean handled = false;

    public SceneTask(OnNotifyArrivedCommand command) {
        // With a null command or null notification info, command stays null and every field keeps
        // its default. Without scene info only the command is kept: type 0, delay 0, deadline 0
        // and null targets, so needsDelay returns false.
        if (command != null && command.getNotificationInfo() != null) {
            this.command = command;
            MqttPublishPayload.DisplaySceneInfo sceneInfo = command.getNotificationInfo().getDisplaySceneInfo();
            if (sceneInfo != null) {
                sceneTargets = sceneInfo.getSceneTargetList();
                deadlineTime = sceneInfo.getDeadlineTime();
                delayTime = sceneInfo.getDelayTime();
                sceneType = sceneInfo.getSceneType();
            }
        }
    }

    public interface TaskListener {
        void onTaskFinished(SceneTask task, boolean handled);
    }

    /**
     * A return of 0 means no display end is set, and getTriggerTime then derives one itself.
     */
    private long getDisplayEndTime() {
        if (command == null) {
            Logger2.warn("SceneTask", "command is null");
            return 0L;
        }
        MqttPublishPayload.NotificationInfo notificationInfo = command.getNotificationInfo();
        if (notificationInfo == null) {
            Logger2.warn("SceneTask", "notificationInfo is null");
            return 0L;
        }
        MqttPublishPayload.DisplayTimeRange displayTimeRange = notificationInfo.getDisplayTimeRange();
        if (displayTimeRange == null) {
            Logger2.warn("SceneTask", "displayTimeRange is null");
            return 0L;
        }
        return displayTimeRange.getEndTime();
    }

    public OnNotifyArrivedCommand getCommand() {
        return command;
    }

    public Runnable createRunnable(final TaskListener listener) {
        // The runnable is built once and reused, so after the first call a different listener
        // argument has no effect.
        if (runnable != null) {
            return runnable;
        }
        this.runnable = new Runnable() {

            @Override
            public void run() {
                // The listener receives the outcome. true covers both a delivery and a conclusive
                // discard.
                boolean handled = handleTask();
                if (listener != null) {
                    listener.onTaskFinished(SceneTask.this, handled);
                }
            }

        };
        return runnable;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public int getJobId() {
        return jobId;
    }

    public int getDelayTime() {
        return delayTime;
    }

    @Override
    public boolean equals(Object object) {
        // Two tasks are equal only when both carry commands with the same notify id and user id.
        if (object == null || !(object instanceof SceneTask)) {
            return false;
        }
        SceneTask other = (SceneTask) object;
        return command != null && other.getCommand() != null
                && command.getNotifyId() == other.getCommand().getNotifyId()
                && command.getUserId() == other.getUserId();
    }

    public String getPkgName() {
        return pkgName;
    }

    public List<String> getSceneTargets() {
        return sceneTargets;
    }

    @Override
    public int hashCode() {
        if (command == null) {
            return sceneType;
        }
        // Adds the notify id, truncated to int, to the user id. Tasks that are equal under equals
        // therefore share a hash.
        return (int) command.getNotifyId() + command.getUserId();
    }

    /**
     * @Description 获取截止时间。定时任务应在该时间前下发伪装通知
     */
    public long getTriggerTime() {
        // The deadline counts from arrival, or from now when the arrival time is unknown. For
        // example, arrival 1000000 with a deadline of 600 s gives 1600000.
        long expirationTime = command.getArriveTime() > 0 ? command.getArriveTime() : System.currentTimeMillis();
        expirationTime = expirationTime + (deadlineTime * 1000);
        long displayEndTime = getDisplayEndTime();
        // Without a display end, one is derived from the arrival day: midnight plus the configured
        // offset if that offset is positive, otherwise 23:00 of that day.
        if (0 == displayEndTime) {
            Calendar calendar = new GregorianCalendar();
            if (command.getArriveTime() > 0) {
                calendar.setTimeInMillis(command.getArriveTime());
            } else {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }
            long showTime = ConfigManager.getInstance().getDisplayEndOffset();
            if (showTime > 0) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // For example, an offset of 72000000 ms places the display end at 20:00 of the
                // arrival day.
                displayEndTime = calendar.getTimeInMillis() + showTime;
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                displayEndTime = calendar.getTimeInMillis();
            }
        }
        // The earlier of the expiration time and the display end is returned.
        if (expirationTime < displayEndTime) {
            return expirationTime;
        }
        return displayEndTime;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getUserId() {
        return command.getUserId();
    }

    /**
     * @Description 执行伪装消息任务
     */
    public boolean handleTask() {
        // true means the task is finished: delivered, intercepted, already handled or discarded.
        // false means nothing happened because the network is down or MessageFilter.isWifiOnly
        // holds it back, so the caller should try again later.
        Logger2.d("SceneTask", "handleTask");
        // not handle command twice
        if (handled) {
            return true;
        }
        Context context = PushCoreController.getInstance().getContext();
        // 支持wifi下才下发，非wifi下不下发的情况
        if (!MessageFilter.isWifiOnly(context, command)) {
        // 当前有网络才进行数据下发
            if (NetUtils.isNetworkConnected(context)) {
                // The lookup uses the package set through setPkgName, so that setter must run
                // before handleTask.
                SubscribeItem subscribeItem = ClientSubscribeManager.getInstance(context)
                        .getClientByPackageAndUser(this.pkgName, command.getUserId());
                // 检查订阅状态
                if (subscribeItem == null || !subscribeItem.isSubscribed()) {
                    // A missing item, or isSubscribed() being false, ends the task. It
                    // reports 2107 if an item exists, discards the message and marks the task
                    // handled.
                    Logger2.warn("SceneTask", "subscribe info is null or app not subscribe: "
                            + command.getNotifyId());
                    Logger2.traceError(context, "发送通知：订阅信息为空或者应用未订阅: "
                            + command.getNotifyId());
                    if (subscribeItem != null) {
                        MessageUtil.reportMessage(context, subscribeItem.getTag(), command.getNotifyId(),
                                2107L, command.getUserId());
                    }
                    MessageUtil.discardMessage(context, String.valueOf(command.getNotifyId()),
                            command.getUserId());
                    handled = true;
                    LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(
                            String.valueOf(command.getNotifyId()), command.getUserId()), 2107, "DispatchNode", false);
                    return true;
                } else {
                    // 拦截检查
                    int checkResult = MqttMsgDispatcher.checkMessageTarget(context, subscribeItem,
                            command.getMessageInfo());
                    // Any nonzero interception result becomes the report code directly. The
                    // message is then discarded and the task marked handled.
                    if (checkResult != 0) {
                        Logger2.warn("SceneTask", "message " + command.getNotifyId()
                                + " is intercepted.");
                        Logger2.traceError(context, "非伪装通知被拦截，消息id: " + command.getNotifyId());
                        MessageUtil.discardMessage(context, String.valueOf(command.getNotifyId()),
                                command.getUserId());
                        MessageUtil.reportMessage(context, subscribeItem.getTag(), command.getNotifyId(),
                                checkResult, command.getUserId());
                        LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(
                                String.valueOf(command.getNotifyId()), command.getUserId()), checkResult,
                                "DispatchNode", false);
                        handled = true;
                        return true;
                    }

                    // A message that was already handled ends here with code 6031. handled is not
                    // set and the message is not discarded.
                    if (MessageUtil.isMessageHandled(context, String.valueOf(command.getNotifyId()))) {
                        // 消息已处理过
                        LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(
                                String.valueOf(command.getNotifyId()), command.getUserId()), 6031,
                                "DispatchNode", false);
                        return true;
                    }
                    // counter 1 marks an outcome handled locally. checkResult stays 0 unless one
                    // of the branches below sets it.
                    int counter = 0;
                    boolean checkFlag = command.checkAndSendNoShow();
                    // When checkAndSendNoShow returns true, code 2199 is set and later reported.
                    if (checkFlag) {
                        checkResult = 2199;
                        counter = 1;
                    } else if (command.getClient() == null || !command.getClient().isBlocked()) {
                        // With an unblocked or missing client the command goes to the client. Its
                        // result is always reported, because counter stays 0.
                        checkResult = CommandSender.sendCommandToClient(context, command,
                                subscribeItem.getExtra(), subscribeItem.getType());
                    } else {
                        // With a blocked client the message is shown locally unless it is
                        // transparent and not allowed, which sets 1017. Only the local-show path
                        // skips the dispatch report.
                        MessageStore.StoredMessage storedMessage = command.getClient();
                        if (storedMessage.isTransparent()) {
                            if (!ConfigManager.getInstance().isTransparentAllowed(storedMessage)) {
                                checkResult = 1017;
                            }
                        }
                        if (checkResult == 0) {
                            counter = 1;
                            MessageUtil.notifyMessage(context, subscribeItem.getExtra(), command);
                        }

                    }
                    // 无论下发成功还是失败，都移除该消息
                    MessageUtil.discardMessage(context, String.valueOf(command.getNotifyId()),
                            command.getUserId());
                    // 上报分发结果
                    if (checkResult > 0 || counter == 0) {
                        // A report is sent when the code is positive or nothing was shown locally.
                        // For example, 2199 and 1017 are reported, while a local show with 0 is
                        // not.
                        DispatchManager.getInstance().notifyDispatchResult(command.getClient(),
                                checkResult, null);
                    }
                    // 更新下通知时间
                    subscribeItem.setNotifyTime(System.currentTimeMillis());
                    // 处理完后清除缓存
                    MessageUtil.removeHandledWorkerBySlot(pkgName,
                            String.valueOf(command.getNotifyId()), command.getUserId());
                }
            } else {
                // With no network, 6030 is logged under the delay node and false is returned, so
                // the task stays pending.
                LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(
                        String.valueOf(command.getNotifyId()), command.getUserId()), 6030, "DelayNode", false);
                return false;
            }
        } else {
            // The wifi-only hold-back is logged with the same 6030 code as the no-network case.
            LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(
                    String.valueOf(command.getNotifyId()), command.getUserId()), 6030, "DelayNode", false);
            return false;
        }
        // Reached only after the send path, because every earlier conclusive branch returns on its
        // own.
        handled = true;
        return true;
    }

    /**
     * @Description 判断伪装通知是否需要延迟
     */
    public boolean needsDelay() {
        // A delay applies only when the scene type is 0 or 1, the delay is positive, the target
        // list is non-empty and the deadline is positive. For example, type 1, delay 30, targets
        // [a] and deadline 0 give false.
        if (sceneType != 0 &&
                sceneType != 1) {
            return false;
        }
        if (delayTime <= 0) {
            return false;
        }
        if (sceneTargets == null || sceneTargets.isEmpty()) {
            return false;
        }
        if (deadlineTime > 0) {
            return true;
        }
        return false;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

}
