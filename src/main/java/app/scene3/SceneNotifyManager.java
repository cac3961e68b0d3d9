/*
 * Holds notifications whose display depends on which app is in the foreground, and delivers each
 * one when the foreground matches or by a deadline. submitTask first tries delivery on the handler
 * timer. If that attempt fails, a clock job is set shortly before the trigger time, the task joins
 * the list and a foreground listener is registered. Each foreground change reschedules matching
 * tasks after their delay and cancels the rest. A handled task is removed with its clock job, and
 * the listener is dropped when the list becomes empty.
 */
package app.scene3;

import android.content.Context;

import app.crypto.ClockingManager;
import app.model.SubscribeItem;
import app.platform.MessageUtil;
import app.push.command.OnNotifyArrivedCommand;
import app.push.settings.ClientSubscribeManager;
import app.timer.TimerManager;
import app.util2.Logger2;

import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName SceneNotifyManager
 * @Description 伪装通知，延迟策略管理类
 */
public class SceneNotifyManager implements AbeProcessObserver.ForegroundChangeListener, SceneTask.TaskListener {

    /** 执行中的任务 */
    private List<SceneTask> tasks = new CopyOnWriteArrayList<SceneTask>();

    /**
     * @Description 静态内部类单例
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance() call through the holder class, which the JVM
         * initializes only once.
         */
        static SceneNotifyManager instance = new SceneNotifyManager();
    }

    /**
     * 获取单例
     */
    public static SceneNotifyManager getInstance() {
        return SingletonHolder.instance;
    }

    private SceneNotifyManager() {

    }

    private synchronized void cancelTask(SceneTask task) {
        // A schedule id above 0 marks a pending delayed run. Setting it back to -1 keeps a later
        // cancel from repeating.
        if (task.getScheduleId() > 0) {
            TimerManager.getHandlerTimer().cancel(task.getScheduleId());
            task.setScheduleId(-1);
        }
    }

    private void refreshTasks(String foregroundPkg) {
        // The loop walks a snapshot of the copy-on-write list, so a task removed meanwhile can
        // still be visited once.
        for (SceneTask task : tasks) {
            if (matchesForeground(task, foregroundPkg)) {
                rescheduleTask(task);
            } else {
                cancelTask(task);
            }
        }
    }

    private boolean matchesForeground(SceneTask task, String foregroundPkg) {
        // Scene type 0 matches when the foreground app is a target, and type 1 when it is not. Any
        // other type never matches. For example, with targets [a] and foreground a, type 0 gives
        // true and type 1 gives false.
        return (task.getSceneType() == 0 && task.getSceneTargets().contains(foregroundPkg)) ||
                (task.getSceneType() == 1 && !task.getSceneTargets().contains(foregroundPkg));
    }

    /**
     * Runs when the deadline job fires. A task that still cannot be handled is reported and its
     * message is discarded either way. The report code is 2118 when the subscription item exists
     * and isSubscribed() is true. Otherwise it is 2107, sent only if an item exists.
     */
    private void deliverTask(SceneTask task) {
        try {
            if (!task.handleTask()) {
                // 截止时间已到仍未处理，上报后丢弃该消息
                Context context = PushCoreController.getInstance().getContext();
                SubscribeItem subscribeItem = ClientSubscribeManager.getInstance(context)
                        .getClientByPackageAndUser(task.getPkgName(), task.getUserId());
                if (subscribeItem != null && subscribeItem.isSubscribed()) {
                    MessageUtil.reportMessage(context, subscribeItem.getTag(), task.getCommand().getNotifyId(),
                            2118L, task.getUserId());
                    MessageUtil.discardMessage(context, String.valueOf(task.getCommand().getNotifyId()),
                            task.getUserId());
                } else {
                    Logger2.warn("SceneNotifyManager", "subscribe info is null or app not subscribe: "
                            + task.getCommand().getNotifyId());
                    Logger2.traceError(context, "发送通知：订阅信息为空或者应用未订阅: "
                            + task.getCommand().getNotifyId());
                    if (subscribeItem != null) {
                        MessageUtil.reportMessage(context, subscribeItem.getTag(), task.getCommand().getNotifyId(),
                                2107L, task.getUserId());
                    }
                    MessageUtil.discardMessage(context, String.valueOf(task.getCommand().getNotifyId()),
                            task.getUserId());
                }
            }
            // The task leaves the list and its clock job is cancelled whether or not handleTask
            // succeeded just now.
            tasks.remove(task);
            ClockingManager.getInstance().cancelTask(task.getJobId());
        } catch (Exception e) {
            Logger2.logException("SceneNotifyManager", e);
        }
    }

    private int scheduleTask(SceneTask task) {
        long triggerMillis = task.getTriggerTime();
        if (System.currentTimeMillis() > triggerMillis) {
            // -1 tells submitTask that the trigger time has already passed, so the task is not
            // tracked.
            return -1;
        }
        // 在截止时间前随机提前至多10分钟执行
        long targetExecTime = triggerMillis - new Random().nextInt(1000 * 10 * 60);
        Logger2.info("SceneNotifyManager", "targetExecTime=" + targetExecTime);
        // The clock job only hands deliverTask to the handler timer. Deadline delivery therefore
        // runs on the same timer as the delayed foreground runs.
        int jobId = ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(targetExecTime) {
            @Override
            protected void execute() {
                TimerManager.getHandlerTimer().schedule(new Runnable() {

                    @Override
                    public void run() {
                        deliverTask(task);
                    }

                }, 0);
            }
        });
        task.setJobId(jobId);
        return jobId;
    }

    private synchronized void rescheduleTask(SceneTask task) {
        // Any pending run is cancelled first, so each task has at most one delayed run. The delay
        // time is multiplied by 1000 before scheduling.
        if (task.getScheduleId() > 0) {
            TimerManager.getHandlerTimer().cancel(task.getScheduleId());
        }
        int scheduleId = TimerManager.getHandlerTimer().schedule(task.createRunnable(this), task.getDelayTime() * 1000);
        task.setScheduleId(scheduleId);
    }

    @Override
    public void onTaskFinished(SceneTask task, boolean ifHandled) {
        // A run that was not handled leaves the task in place for the next foreground change or
        // for the deadline job.
        if (ifHandled) {
            try {
                tasks.remove(task);
                ClockingManager.getInstance().cancelTask(task.getJobId());
                // The foreground listener stays registered only while tracked tasks remain.
                if (tasks.isEmpty()) {
                    AbeProcessObserver.getInstance().unregisterForegroundChangeListener(this);
                }
            } catch (Exception e) {
                Logger2.logException("SceneNotifyManager", e);
            }
        }
    }

    @Override
    public void onForegroundPkgChanged(String foregroundPkg, String previousPkg) {
        refreshTasks(foregroundPkg);
    }

    public void clearTasks() {
        for (SceneTask task : tasks) {
            // Every clock job and every pending delayed run is cancelled before the list is
            // emptied.
            ClockingManager.getInstance().cancelTask(task.getJobId());
            if (task.getScheduleId() > 0) {
                TimerManager.getHandlerTimer().cancel(task.getScheduleId());
            }
        }
        tasks.clear();
    }

    public void submitTask(final String pkgName, OnNotifyArrivedCommand command) {
        if (command == null) {
            return;
        }
        final SceneTask task = new SceneTask(command);
        // Tasks compare equal by notify id and user id, so the same notification for the same user
        // is not submitted twice.
        if (tasks.contains(task)) {
            return;
        }
        // The check and scheduling run on the handler timer, the same one used by the other task
        // callbacks.
        TimerManager.getHandlerTimer().schedule(new Runnable() {

            @Override
            public void run() {
                task.setPkgName(pkgName);
                // An immediate attempt is made only when the foreground already matches. A false
                // result still falls through to deadline scheduling.
                if (matchesForeground(task, AbeProcessObserver.getInstance().getCurrentForegroundPkgName())) {
                    if (task.handleTask()) {
                        return;
                    }
                }
                int jobId = scheduleTask(task);
                // Only tasks that got a clock job are tracked and watched. A task whose trigger
                // time has passed is dropped here.
                if (jobId > 0) {
                    tasks.add(task);
                    AbeProcessObserver.getInstance().registerForegroundChangeListener(SceneNotifyManager.this);
                }
            }

        }, 0);
    }

    public boolean needsDelay(OnNotifyArrivedCommand command) {
        // A throwaway task is built only to read the scene fields from the command.
        SceneTask task = new SceneTask(command);
        return task.needsDelay();
    }

    public void removeTask(long notifyId) {
        // The loop stops at the first task with this notify id, cancelling both its pending run
        // and its clock job.
        for (Iterator<SceneTask> iter = tasks.iterator(); iter.hasNext();) {
            SceneTask task = iter.next();
            if (task.getCommand().getNotifyId() == notifyId) {
                tasks.remove(task);
                cancelTask(task);
                ClockingManager.getInstance().cancelTask(task.getJobId());
                break;
            }
        }
    }

}
