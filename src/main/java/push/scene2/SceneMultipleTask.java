/*
 * Wraps one scene-gated notification command together with its timing values and the ids of the
 * clocks armed for it. The constructor reads the deadline and delay seconds from the scene info
 * and builds a SceneMultipleController. computeDeadlineTime turns those values into an absolute
 * time, and handleTask runs the network, subscription and dispatch checks before sending. Once a
 * dispatch or rejection sets handled, later handleTask calls return true at once. The manager
 * stores the clock ids it arms back on the task through the setters.
 */
package push.scene2;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import app.crypto.MessageFilter;
import app.logging.LogStorageManager;
import app.model.SubscribeItem;
import app.platform.MessageUtil;
import app.push.DependencyManager;
import app.push.command.OnNotifyArrivedCommand;
import sender.CommandSender;
import app.push.settings.ClientSubscribeManager;
import app.push.settings.ConfigManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import dispatch.DispatchManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SceneMultipleTask {
    private OnNotifyArrivedCommand command = null;
    /**
     * Set after a dispatch or rejection; from then on handleTask returns true without repeating
     * any work.
     */
    private volatile boolean handled = false;
    private SceneMultipleController controller = null;
    private String packageName = null;
    /**
     * -1 means no delayed completion callback is pending, and the manager treats only ids above 0
     * as pending. deadlineTaskId stays 0 until a deadline clock is armed.
     */
    private int delayTaskId = -1;
    private int deadlineTaskId;
    private Runnable callback;
    private int deadlineSeconds; // 截止秒数
    private int delaySeconds;  // 延迟秒数

    /**
     * A null command or missing notification info leaves every field unset. Missing scene info
     * keeps the command and package but leaves both second counts at 0 and builds no controller,
     * so isSceneSatisfied and isControllerReady return false.
     */
    public SceneMultipleTask(String packageName, OnNotifyArrivedCommand command) {
        if (null == command || null == command.getNotificationInfo()) {
            Logger2.warn("SceneMultipleTask", "null == command || null == command.getNotify()");
        } else {
            this.packageName = packageName;
            this.command = command;
            MqttPublishPayload.SceneInfo sceneInfo = command.getNotificationInfo().getSceneInfo();
            if (sceneInfo == null) {
                return;
            }
            this.deadlineSeconds = sceneInfo.getDeadlineTime();
            this.delaySeconds = sceneInfo.getDelayTime();
            this.controller = new SceneMultipleController(command);
        }
    }

    /**
     * Builds the callback once and reuses it, so the resultCallback given on the first call is
     * kept for later calls. The callback delivers with trigger type 1 and passes the outcome to
     * that resultCallback.
     */
    public Runnable getCompletionCallback(ResultCallback resultCallback) {
        if (callback == null) {
            callback = new Runnable() {
                @Override
                public void run() {
                    boolean result = handleTask(1);
                    if (resultCallback != null) {
                        resultCallback.onResult(SceneMultipleTask.this, result);
                    }
                }
            };
        }
        return callback;
    }

    public boolean isControllerReady() {
        if (controller == null) {
            return false;
        }
        return controller.checkAllParamsSatisfy();
    }

    public int getDelayTaskId() {
        return delayTaskId;
    }

    public OnNotifyArrivedCommand getCommand() {
        return command;
    }

    public int getDeadlineTaskId() {
        return deadlineTaskId;
    }

    /**
     * Two tasks are equal when both have commands with the same notify id and user id. hashCode
     * uses the same two values, and the manager's contains and remove calls rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof SceneMultipleTask)) {
            return false;
        }

        OnNotifyArrivedCommand taskCommand = ((SceneMultipleTask) obj).getCommand();
        if (this.command != null && taskCommand != null) {
            return this.command.getNotifyId() == taskCommand.getNotifyId() &&
                    this.command.getUserId() == taskCommand.getUserId();
        }

        return false;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public SceneMultipleController getController() {
        return controller;
    }

    @Override
    public int hashCode() {
        if (this.command != null) {
            return (int) this.command.getNotifyId() + this.command.getUserId();
        }
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the earlier of two times. The first is the arrival time (or now, if none was
     * recorded) plus deadlineSeconds. The second is the message's display end time; when that is
     * 0, it is midnight of the arrival day plus the configured offset in milliseconds, or 23:00 of
     * that day when no positive offset is set. Example: arrival 10:00, deadlineSeconds 7200, no
     * display range and no offset gives min(12:00, 23:00) = 12:00.
     */
    public long computeDeadlineTime() {
        long deadlineTime = deadlineSeconds * 1000 +
                (command.getArriveTime() > 0 ? command.getArriveTime() : System.currentTimeMillis()); // 首次计算的绝对截止时间
        long displayEndTime = getDisplayEndTime(); // 展示的截止时间
        Logger2.info("SceneMultipleTask", "deadlineTime: " + deadlineTime + " displayEndTime: " + displayEndTime);
        Logger2.info("SceneMultipleTask", "timeStamp=" + command.getArriveTime());
        if (displayEndTime == 0) {
            Calendar endCal = new GregorianCalendar();

            if (command.getArriveTime() > 0) {
                endCal.setTimeInMillis(command.getArriveTime());
            } else {
                endCal.setTimeInMillis(System.currentTimeMillis());
            }

            // 如果显示结束时间为0，并且配置的时间大于0，就用当天零点加上该时间作为截止时间
            if (ConfigManager.getInstance().getDisplayEndOffset() > 0) {
                endCal.set(Calendar.HOUR_OF_DAY, 0);
                endCal.set(Calendar.MINUTE, 0);
                endCal.set(Calendar.SECOND, 0);
                long timeStart = endCal.getTimeInMillis();
                displayEndTime = ConfigManager.getInstance().getDisplayEndOffset() + timeStart;
                Logger2.d("SceneMultipleTask", "displayEndTime0=" + displayEndTime);
            } else { // 否则用默认23点
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 0);
                endCal.set(Calendar.SECOND, 0);
                displayEndTime = endCal.getTimeInMillis();
                Logger2.d("SceneMultipleTask", "displayEndTime1=" + displayEndTime);
            }
        }
        Logger2.d("SceneMultipleTask", "displayEndTime=" + displayEndTime);

        // 最终精确截止时间等于首次绝对截止时间和显示结束时间最小值
        long endTime = deadlineTime >= displayEndTime ? displayEndTime : deadlineTime;
        Logger2.info("SceneMultipleTask", "realDeadlineTime: " + endTime);
        return endTime;
    }

    public int getCommandId() {
        return command.getUserId();
    }

    /**
     * Returns false only when the message cannot go out now; every other path returns true. On
     * false, the completion callback leaves the task queued and the deadline path reports a
     * failure. triggerType only feeds the report: it is 1 from a scene or delay path and 0 from a
     * deadline or fallback path.
     */
    public boolean handleTask(int triggerType) {
        if (handled) {
            return true;
        }

        Context context = PushCoreController.getInstance().getContext();

        // isMatch holds the isWifiOnly result. When it is true, or no network is connected, the
        // else branch logs 6030 and returns false without setting handled.
        boolean isMatch = MessageFilter.isWifiOnly(context, command);
        if (!isMatch && NetUtils.isNetworkConnected(context)) {
            SubscribeItem subscribeItem = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(packageName, command.getUserId());
            // An unknown package, or one the push environment does not list as subscribed, is
            // rejected with 2107 and marked handled so it is not tried again.
            if (subscribeItem == null || !DependencyManager.getInstance().getPushEnvironment().isSubscribed(packageName, command.getUserId())) {
                Logger2.warn("SceneMultipleTask", "subscribe info is null or app not subscribe: " + command.getNotifyId());
                Logger2.i(context, "发送通知：订阅信息为空或者应用未订阅: " + command.getNotifyId());
                handled = true;
                DispatchManager.getInstance().notifyDispatchResult(command.getClient(), 2107, null);
                return true;
            }

            boolean isProcessShowedCount = false;

            // A non-zero dispatch result means the message was intercepted, and that code is
            // reported as the dispatch result.
            int ret = command.dispatch();
            if (ret != 0) { // 消息被拦截
                Logger2.warn("SceneMultipleTask", "message " + command.getNotifyId() + " is intercepted.");
                Logger2.i(context, "非伪装通知被拦截，消息id: " + command.getNotifyId());
                DispatchManager.getInstance().notifyDispatchResult(command.getClient(), ret, null);
            } else {
                // If the message is already recorded as handled, 6031 is logged and true is
                // returned without setting handled or reporting a result.
                if (MessageUtil.isMessageHandled(context, String.valueOf(command.getNotifyId()))) {
                    Logger2.warn("SceneMultipleTask", "handleTask: isMsgHandled");
                    if (command.getClient() != null) {
                        LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(command.getClient().getMessageRecord(), 6031, "DelayNode", false);
                    }
                    return true;
                } else {
                    reportMessage(context, String.valueOf(command.getNotifyId()), subscribeItem.getTag(), triggerType);
                    Logger2.info("SceneMultipleTask", "handleTask: sendCommandToClient");
                    int code;
                    // Chooses the result code: 2199 when the no-show check sends the message, a
                    // positive runProcessor code when it is filtered, the send result for an
                    // unblocked client, and for a blocked client 0, or 1017 for a transparent
                    // message the config disallows. Only a blocked client's code 0 leads to
                    // notifyMessage.
                    if (command.checkAndSendNoShow()) {
                        isProcessShowedCount = true;
                        code = 2199;
                    } else {
                        code = command.runProcessor();
                        if (code > 0) {
                            isProcessShowedCount = true;
                            Logger2.d("SceneMultipleTask", "handleTask, checkShieldProbability not pass");
                        } else {
                            if (command.getClient() == null || !command.getClient().isBlocked()) {
                                code = CommandSender.sendCommandToClient(context, command, subscribeItem.getTargetPackage(), command.getUserId());
                            } else {
                                MessageStore.StoredMessage message = command.getClient();
                                if (message.isTransparent()) { // 透传消息
                                    if (!ConfigManager.getInstance().isTransparentAllowed(message)) {
                                        code = 1017;
                                    }
                                }
                                isProcessShowedCount = true;

                                if (code == 0) {
                                    MessageUtil.notifyMessage(context, subscribeItem.getTargetPackage(), command);
                                }
                            }
                        }
                    }

                    MessageUtil.discardMessage(context, String.valueOf(command.getNotifyId()), command.getUserId());
                    // The plain send path reports its code even when it is 0. The other paths set
                    // isProcessShowedCount and report only a positive code.
                    if (code > 0 || !isProcessShowedCount) {
                        DispatchManager.getInstance().notifyDispatchResult(command.getClient(), code, null);
                    }
                    subscribeItem.setNotifyTime(System.currentTimeMillis());

                    MessageUtil.removeHandledWorkerBySlot(packageName, String.valueOf(command.getNotifyId()), command.getUserId());
                }
            }

            handled = true;
        } else {
            Logger2.warn("SceneMultipleTask", "handleTask: checkMsgNetType");
            if (command.getClient() != null) {
                LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(command.getClient().getMessageRecord(), 6030, "DelayNode", false);
            }
            return false; // 重试
        }
        return true;
    }


    /**
     * Returns the end of the display time range, or 0 when the command, its notification info or
     * the range is missing; computeDeadlineTime treats 0 as meaning no range.
     */
    private long getDisplayEndTime() {
        long endTime = 0;
        if (command == null) {
            Logger2.warn("SceneMultipleTask", "command is null");
            return endTime;
        }
        // 获取显示时间范围
        MqttPublishPayload.NotificationInfo msgTemp = null;
        MqttPublishPayload.NotificationInfo rootTemp = null;
        MqttPublishPayload.DisplayTimeRange timeRangeTemp = null;

        msgTemp = command.getNotificationInfo();
        if (msgTemp != null) {
            rootTemp = msgTemp;
            if (rootTemp != null) {
                timeRangeTemp = rootTemp.getDisplayTimeRange();
                if (timeRangeTemp != null) {
                    endTime = timeRangeTemp.getEndTime();
                }
            }
        }
        return endTime;
    }

    /**
     * The message id and app tag are added only when non-empty, followed by a fixed type value and
     * the scene snapshot. A null context is only logged and the report still goes ahead.
     */
    private void reportMessage(Context context, String msgId, String appId, int triggerType) {
        if (context == null) {
            Logger2.warn("SceneMultipleTask", "report message: " + msgId + ", appId: " + appId);
        }

        Logger2.info("SceneMultipleTask", "report message: " + msgId + ", appId: " + appId);
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(msgId)) {
            map.put("message_id", msgId);
        }
        if (!TextUtils.isEmpty(appId)) {
            map.put("app_id", appId);
        }
        map.put("type", String.valueOf(10));
        map.put("se", SceneReporter.buildSceneReport(context, triggerType));
        MessageUtil.reportEvent(context, 6L, map);
    }

    /**
     * Returns false when no controller was built; otherwise the controller decides, using the
     * given screen and charging flags.
     */
    public boolean isSceneSatisfied(Context context, boolean screen, boolean charging) {
        if (null == controller) {
            Logger2.warn("SceneMultipleTask", "isSceneMultipleSatisfy  no first mController == null");
            return false;
        }
        return controller.isSceneMultipleSatisfy(context, screen, charging);
    }

    public void prepareController() {
        if (controller == null) {
            Logger2.warn("SceneMultipleTask", "isSceneMultipleSatisfy first mController == null");
            return;
        }
        controller.parseSceneLists();
    }

    public void setDelayTaskId(int taskId) {
        this.delayTaskId = taskId;
    }

    public void setDeadlineTaskId(int taskId) {
        this.deadlineTaskId = taskId;
    }
}
