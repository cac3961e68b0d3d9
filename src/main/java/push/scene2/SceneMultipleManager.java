/*
 * Holds notifications whose delivery waits on device scene conditions, and delivers each one when
 * a scene event finds its conditions met or when its deadline fires. handleMultipleScene either
 * delivers at once or queues the task in multipleTasks and arms a deadline clock. Screen,
 * charging, foreground and other scene callbacks post a SceneMultipleRunnable that re-checks the
 * queued tasks and arms the delayed completion callback of each satisfied task. onResult and
 * onDeadlineTask take tasks out of the list and cancel their clocks. processSceneCommand must run
 * first, because it stores the context that the re-checks need.
 */
package push.scene2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.notice.multiscene.SceneMultipleReceiver;
import com.vivo.push.restructure.PushCoreController;

import app.crypto.ClockingManager;
import app.logging.LogStorageManager;
import app.model.SubscribeItem;
import app.push.command.OnNotifyArrivedCommand;
import app.push.settings.ClientSubscribeManager;
import app.timer.TimerManager;
import app.util2.Logger2;
import dispatch.DispatchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SceneMultipleManager implements AbeProcessObserver.ForegroundChangeListener, ResultCallback {
    /**
     * Tasks are added here only after a deadline clock is armed. The same list object is handed to
     * each SceneMultipleRunnable, which reads it and, when cancelling a message, removes from it
     * in place.
     */
    private volatile List<SceneMultipleTask> multipleTasks = new ArrayList<>();
    /**
     * Both flags start false and change only through the on* event methods; each re-check receives
     * a copy of their values taken when it is posted.
     */
    private boolean screenOn = false;
    private boolean charging = false;
    private SceneMultipleReceiver sceneReceiver = null;
    /**
     * Set only by processSceneCommand; until then handleSceneTask returns early, and
     * handleMultipleScene passes null to the scene check.
     */
    private volatile Context appContext = null;

    private SceneMultipleManager() {
    }

    public static SceneMultipleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Called by a task's completion callback. A failed delivery leaves the task queued with its
     * deadline still armed. A success removes the task, cancels its deadline clock and, once the
     * list is empty, stops listening for foreground app changes.
     */
    @Override
    public void onResult(SceneMultipleTask task, boolean success) {
        try {
            if (success && task != null && multipleTasks != null && multipleTasks.size() > 0) {
                multipleTasks.remove(task);
                ClockingManager.getInstance().cancelTask(task.getDeadlineTaskId());
                if (multipleTasks.isEmpty()) {
                    AbeProcessObserver.getInstance().unregisterForegroundChangeListener(SceneMultipleManager.this);
                }
            }
        } catch (Exception e) {
            Logger2.warn("SceneMultipleManager", "onTaskComplete exception ::" + e);
        }
    }

    /**
     * Each screen or charging change stores the new flag first and then re-checks the queued tasks
     * as scene type 5, so the runnable copies the updated value.
     */
    public void onScreenOff() {
        screenOn = false;
        handleSceneTask(5);
    }

    public void onScreenOn() {
        screenOn = true;
        handleSceneTask(5);
    }

    public void onChargingConnected() {
        charging = true;
        handleSceneTask(5);
    }

    public void onChargingDisconnected() {
        charging = false;
        handleSceneTask(5);
    }

    public void handleSceneType10Repeat() {
        handleSceneTask(10);
    }

    public void handleSceneType10() {
        handleSceneTask(10);
    }

    public void handleSceneType9() {
        handleSceneTask(9);
    }

    public void handleSceneType8() {
        handleSceneTask(8);
    }

    public void handleSceneType8Repeat() {
        handleSceneTask(8);
    }

    public void handleSceneType11() {
        handleSceneTask(11);
    }

    /**
     * Scene type 1 reads each task's app scene state; onForegroundPkgChanged runs it on every
     * foreground app change.
     */
    private void handleDefaultSceneTask() {
        handleSceneTask(1);
    }

    public void triggerSceneType7() {
        handleSceneTask(7);
    }

    /**
     * Posts a mode 0 runnable with no delay, giving it the live task list and a snapshot of the
     * screen and charging flags. Returns early while the list is empty or no context has been
     * stored.
     */
    private void handleSceneTask(int sceneType) {
        if ((this.multipleTasks == null) || (this.multipleTasks.isEmpty())) {
            Logger2.warn("SceneMultipleManager", "handleSceneTask mMultipleTask == null");
            return;
        }
        if (appContext == null) {
            Logger2.warn("SceneMultipleManager", "handleSceneTask mContext == null");
            return;
        }
        Logger2.info("SceneMultipleManager", "handleSceneTask type ::" + sceneType);
        SceneMultipleRunnable sceneMultipleRunnable = new SceneMultipleRunnable(appContext, screenOn, charging, sceneType, this);
        sceneMultipleRunnable.setTasks(multipleTasks);
        sceneMultipleRunnable.setRunMode(0);
        TimerManager.getHandlerTimer().schedule(sceneMultipleRunnable, 0);
    }

    public void clearAllTasks() {
        // The clearing runs on the handler timer, where the other list changes are posted; each
        // deadline clock is cancelled before the list is emptied.
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                if ((multipleTasks != null) && (multipleTasks.size() > 0)) {
                    for (SceneMultipleTask task: multipleTasks) {
                        ClockingManager.getInstance().cancelTask(task.getDeadlineTaskId());
                    }
                    multipleTasks.clear();
                }
            }
        }, 0);
    }


    /**
     * Cancels only the delayed completion callback, not the deadline clock. The id is reset to -1
     * so a later schedule or cancel does not act on an old id.
     */
    public void cancelSceneTask(SceneMultipleTask sceneTask) {
        if (sceneTask == null) {
            return;
        }

        if (sceneTask.getDelayTaskId() > 0) {
            TimerManager.getHandlerTimer().cancel(sceneTask.getDelayTaskId());
            sceneTask.setDelayTaskId(-1);
        }
    }

    /**
     * Replaces any pending delayed callback. For example, 30 delay seconds schedules the task's
     * cached completion callback 30000 ms ahead, and each satisfied re-check restarts that wait.
     */
    public void scheduleSceneTask(SceneMultipleTask sceneTask) {
        if (sceneTask == null) {
            return;
        }
        if (sceneTask.getDelayTaskId() > 0) {
            TimerManager.getHandlerTimer().cancel(sceneTask.getDelayTaskId());
        }
        int taskId = TimerManager.getHandlerTimer().schedule(
                sceneTask.getCompletionCallback(this), sceneTask.getDelaySeconds() * 1000);
        sceneTask.setDelayTaskId(taskId);
    }

    /**
     * Posts a mode 1 runnable that removes the queued task whose notify id equals messageId and
     * cancels both of its clocks.
     */
    public void cancelMessageTask(long messageId) {
        if ((this.multipleTasks == null) || (this.multipleTasks.isEmpty())) {
            Logger2.warn("SceneMultipleManager", "unDoMultiMsg mMultipleTask == null or size = 0");
            return;
        }
        SceneMultipleRunnable sceneMultipleRunnable = new SceneMultipleRunnable(messageId, this);
        sceneMultipleRunnable.setTasks(multipleTasks);
        sceneMultipleRunnable.setRunMode(1);
        TimerManager.getHandlerTimer().schedule(sceneMultipleRunnable, 0);
    }

    /**
     * Arms a clock task for the computed deadline and stores its id on the task. Returns -1 and
     * arms nothing when the deadline has already passed.
     */
    private int registerDeadlineTask(SceneMultipleTask task) {
        long deadlineTime = task.computeDeadlineTime();
        if (System.currentTimeMillis() > deadlineTime) {
            Logger2.warn("SceneMultipleManager", "registerDeadlineTask System.currentTimeMillis() > deadlineTime ::" + deadlineTime);
            return -1;
        }

        // deadline task 随机提前最多20分钟执行
        long trigerTime = deadlineTime - new Random().nextInt(1200000);
        // nextInt(1200000) subtracts 0 to 1199999 ms, so a 23:00:00 deadline fires between about
        // 22:40 and 23:00. A negative result is possible only for a deadline within 20 minutes of
        // the epoch, and it is replaced by 60000.
        if (trigerTime < 0) {
            Logger2.info("SceneMultipleManager", "registerDeadlineTask trigerTime ::" + (60000L));
            trigerTime = 60000L;
        }
        // The clock callback does not touch the list itself; it posts onDeadlineTask to the
        // handler timer.
        ClockingManager.ClockTask  deadlineTask = new ClockingManager.ClockTask(trigerTime) {
            @Override
            protected void execute() {
                TimerManager.getHandlerTimer().schedule(new Runnable() {
                    @Override
                    public void run() {
                        onDeadlineTask(task);
                    }
                }, 0L);
            }
        };
        int taskId = ClockingManager.getInstance().scheduleTask(deadlineTask);
        task.setDeadlineTaskId(taskId);
        return taskId;
    }

    /**
     * Delivers with trigger type 0. If handleTask still returns false, code 2118 is reported when
     * the app is subscribed and 2107 otherwise. In every branch that has a task, its deadline
     * clock is cancelled and it leaves the list, so it is not retried.
     */
    private void onDeadlineTask(SceneMultipleTask sceneTask) {
        try {
            Logger2.info("SceneMultipleManager", "onSceneTaskDeadLine");
            if (sceneTask != null) {
                if (sceneTask.handleTask(0)) {
                    Logger2.info("SceneMultipleManager", "onSceneTaskDeadLine ::sceneTask.handleTask true");
                } else {
                    Context context = PushCoreController.getInstance().getContext();
                    SubscribeItem subscribeItem = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(sceneTask.getPackageName(), sceneTask.getCommandId());
                    if ((subscribeItem != null) && (subscribeItem.isSubscribed())) {
                        Logger2.info("SceneMultipleManager", "onSceneTaskDeadLine ::appSubscribeItem no null");
                        DispatchManager.getInstance().notifyDispatchResult(sceneTask.getCommand().getClient(), 2118, null);
                    } else {
                        Logger2.warn("SceneMultipleManager", "subscribe info is null or app not subscribe: " + sceneTask.getCommand().getNotifyId());
                        Logger2.i(context, "发送通知：订阅信息为空或者应用未订阅: " + sceneTask.getCommand().getNotifyId());
                        DispatchManager.getInstance().notifyDispatchResult(sceneTask.getCommand().getClient(), 2107, null);
                    }
                }
                ClockingManager.getInstance().cancelTask(sceneTask.getDeadlineTaskId());
                multipleTasks.remove(sceneTask);
                Logger2.info("SceneMultipleManager", "onSceneTaskDeadLine ::mMultipleTask.remove");
            } else {
                Logger2.info("SceneMultipleManager", "onSceneTaskDeadLine ::sceneTask.handleTask true");
            }
        } catch (Exception e) {
            Logger2.warn("SceneMultipleManager", "onSceneTaskDeadLine  Exception ::" + e);
        }
    }

    /**
     * Entry point for a new scene-gated notification; all of its work runs on the handler timer. A
     * task equal to one already queued (same notify id and user id) is logged with 6033 and
     * dropped. A task whose scene already holds is finished here when handleTask(1) returns true.
     */
    public void handleMultipleScene(final SceneMultipleTask sceneTask) {
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                if (multipleTasks.contains(sceneTask)) {
                    Logger2.info("SceneMultipleManager", "handleMultipleScene mMultipleTask.contains");
                    LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(sceneTask.getCommand().getClient().getMessageRecord(), 6033, "DelayNode", false);
                    return;
                }
                // 是否满足场景触发条件
                if (sceneTask.isSceneSatisfied(appContext, screenOn, charging)) {
                    // 已满足条件并且已经执行完了
                    if (sceneTask.handleTask(1)) {
                        return;
                    }
                }

                // Otherwise the task is queued, but only when a deadline clock was armed. The
                // foreground listener is registered only if the task depends on the app scene
                // state.
                int deadlineTaskId = registerDeadlineTask(sceneTask);
                Logger2.info("SceneMultipleManager", "registerDeadlineTask taskId ::" + deadlineTaskId);
                if (deadlineTaskId > 0) {
                    multipleTasks.add(sceneTask);
                    if (sceneTask.getController().getAppSceneState() > 0) {
                        AbeProcessObserver.getInstance().registerForegroundChangeListener(SceneMultipleManager.this);
                    }
                    LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(sceneTask.getCommand().getClient().getMessageRecord(), 6032, "DelayNode", false);
                } else {
                    // With no deadline armed, the message is delivered at once with trigger type 0
                    // if today has not yet ended; after that it is dropped without a report.
                    if (System.currentTimeMillis() < DeviceStateUtils.getTodayEndMillis()) {
                        sceneTask.handleTask(0);
                    } else {
                        return;
                    }
                }
            }
        }, 0L);
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isCharging() {
        return charging;
    }

    @Override
    public void onForegroundPkgChanged(String pkgLast, String pkgCur) {
        handleDefaultSceneTask();
    }

    /**
     * Registers a new SceneMultipleReceiver for headset, Bluetooth, power, battery and
     * connectivity broadcasts, using the flags overload on API 26 and later. A failure is only
     * logged.
     */
    public void registerSceneReceiver(Context context) {
        sceneReceiver = new SceneMultipleReceiver();
        Logger2.info("SceneMultipleManager", "registerReceiverSceneReceiver");
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(sceneReceiver, intentFilter, 2);
            } else {
                context.registerReceiver(sceneReceiver, intentFilter);
            }
        } catch (Exception e) {
            Logger2.warn("SceneMultipleManager", "registerReceiverSceneReceiver exception ：：" + e);
        }
    }

    /**
     * Stores the context as a side effect, then returns whether the notification's scene info
     * passes a new SceneMultipleChecker.
     */
    public boolean processSceneCommand(OnNotifyArrivedCommand command, Context context) {
        appContext = context;
        MqttPublishPayload.SceneInfo sceneInfo = command.getNotificationInfo().getSceneInfo();
        boolean checkRSceneResult = new SceneMultipleChecker().isSatisfyMultipleScene(sceneInfo, context);
        return checkRSceneResult;
    }

    /**
     * Parses the task's scene lists first, then asks its controller whether every parameter is
     * satisfied. A false result is also written to the context log.
     */
    public boolean checkSceneCondition(SceneMultipleTask sceneTask) {
        sceneTask.prepareController();
        boolean isSceneTaskReady = sceneTask.isControllerReady();
        if (!isSceneTaskReady) {
            Logger2.i(appContext, "不满足场景化二期的条件：没有获取到统一后台配置或服务端给的数据不对");
        }
        return isSceneTaskReady;
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class Holder {
        private static final SceneMultipleManager INSTANCE = new SceneMultipleManager();
    }
}
