/*
 * Schedules delayed Runnables on AlarmManager, keeping every pending task in a map but arming only
 * one alarm at a time for the earliest. schedule stores a task and re-arms when the new one is
 * earlier than the armed one; startNextTask picks the earliest, runs already expired tasks at once
 * and arms the rest. The alarm broadcast reaches AlarmReceiver, which checks the token and hands
 * the task id to runTask on a thread pool; runTask runs the task, clears currentTask and arms the
 * next one. All state changes go through synchronized methods, and package restarts call
 * reportHeartbeat to re-arm and report.
 */
package app.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import app.callback.PackageRestartListener;
import app.message.ExceptionMsgReporter;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.push.ListenerRegistry;
import app.report.ReporterCenter;
import app.util2.Logger2;
import app.util2.ThreadPools;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于系统AlarmManager的定时器
 */
public class AlarmTimer implements Timer, PackageRestartListener {

    private static final String TAG = "AlarmTimer";
    private static final String ACTION_ALARM_RECEIVER = "com.vivo.alarm.filter";

    /**
     * Every task waiting to fire, keyed by id; a task is removed when it runs, is cancelled or
     * cannot be armed.
     */
    private Map<Integer, AlarmTask> tasks = new ConcurrentHashMap<Integer, AlarmTask>();

    private Context context;
    private AlarmManager alarmManager;
    // 接收AlarmManager的定时任务
    private AlarmReceiver receiver;
    // PendingIntent对象定义
    private PendingIntent pendingIntent;
    // Random per-instance value carried by this timer's own alarm intents and checked on receipt.
    private final String alarmToken = UUID.randomUUID().toString();
    /**
     * Touched only from schedule, which is synchronized.
     */
    private int taskIdCounter = 0;
    /**
     * The task whose alarm is armed, or null when none is; while set, findEarliestTask returns it
     * without scanning the map.
     */
    private AlarmTask currentTask;

    /**
     * 注册闹钟广播接收器
     */
    public AlarmTimer(Context context) {
        // The receiver is registered before the listener, and schedule and reportHeartbeat call
        // registerReceiver again if no AlarmManager was obtained.
        this.context = context;
        this.registerReceiver();
        ListenerRegistry.getInstance().getPackageRestartCache().register(this);
    }

    /**
     * Clearing currentTask makes the next findEarliestTask rescan the map instead of returning the
     * cancelled alarm's task.
     */
    private synchronized void cancelAlarm() {
        try {
            if (alarmManager != null && pendingIntent != null) {

                currentTask = null;

                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
    }

    private int nextTaskId() {
        // Resets before the increment, so ids run from 1 to Integer.MAX_VALUE and then wrap to 1,
        // never clashing with the -1 error code.
        if (taskIdCounter < 0 || taskIdCounter >= Integer.MAX_VALUE) {
            taskIdCounter = 0;
        }
        return ++taskIdCounter;
    }

    /**
     * 获取延迟时间最短的Task
     */
    private synchronized AlarmTask findEarliestTask() {
        if (currentTask != null) {
            return currentTask;
        }
        AlarmTask task = null;
        // Linear scan for the smallest trigger time; with ties the first one met in iteration
        // order wins.
        for (int id : tasks.keySet()) {
            AlarmTask nTask = tasks.get(id);
            if (task == null || task.getTriggerTime() > nTask.getTriggerTime()) {
                task = nTask;
            }
        }
        return task;
    }

    private synchronized boolean hasCurrentTask() {
        return currentTask != null;
    }

    private synchronized boolean isCurrentTask(AlarmTask task) {
        // Tasks are compared by id, so a task is current only while its id is the one armed.
        return currentTask != null && task != null && currentTask.getTaskId() == task.getTaskId();
    }

    private void registerReceiver() {
        Logger2.debug(TAG, "注册定时器");
        try {
            if (context != null) {
                // Failing to get AlarmManager leaves it null, which startAlarm reports as error 3.
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                IntentFilter intentFilter = new IntentFilter(ACTION_ALARM_RECEIVER);
                receiver = new AlarmReceiver();
                // On O and later the receiver is registered with RECEIVER_NOT_EXPORTED; before T that
                // flag is ignored, so AlarmReceiver also requires this instance's alarmToken.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, intentFilter);
                }
            }
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
    }

    /**
     * 选择下一个最近的任务
     */
    private synchronized void startNextTask() {
        // The size is read once to bound the loop below.
        int maxSize = tasks.size();
        if(maxSize <= 0){
            return;
        }
        int count = 0;
        AlarmTask nTask = null;
        while (true){
            count++;
            // Allows one pass per task plus one, so the loop ends even when every task is expired
            // or fails to arm.
            if(count > maxSize + 1){
                Logger2.warn(TAG, "startNextTask error, maxSize: " + maxSize);
                return;
            }
            nTask = findEarliestTask();
            if (nTask == null ) {
                Logger2.info(TAG, "startNextTask，没有定时任务了");
                return;
            }

            // Expired tasks are removed and run at once on the calling thread, still holding this
            // timer's lock, and the loop moves on to the next earliest.
            if (nTask.isExpired()) {
                Logger2.info(TAG, "startNextTask next task is timeout, task id is: " + nTask.getTaskId());
                tasks.remove(nTask.getTaskId());
                nTask.execute();
                // 任务过期取下一个
                continue;
            }
            // A nonzero result means the alarm was not armed, so that task is dropped instead of
            // being retried.
            int res = startAlarm(nTask);
            if(res != 0){
                Logger2.info(TAG, "startNextTask next task start Alarm task fail, task id is: " + nTask.getTaskId());
                // 开启定时器失败, 移除任务
                tasks.remove(nTask.getTaskId());
                // 开启定时器失败取下一个
                continue;
            }
            break;
        }
        Logger2.info(TAG, "startNextTask next task is : " + nTask.getTaskId());
    }

    /**
     * 下一个任务
     */
    private synchronized int startAlarm(AlarmTask task) {
        if(task == null){
            return -1;
        }
        try {
            // 已经过期的，直接执行
            if (task.isExpired()) {
                task.execute();
                return -1;
            }
            Intent intent = new Intent();
            intent.putExtra("Task_ID", task.getTaskId());
            intent.putExtra("Alarm_Token", alarmToken);
            intent.setAction(ACTION_ALARM_RECEIVER);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this app, so
            // arming a new task replaces the previous alarm and its extras.
            intent.setPackage(context.getPackageName());
            //获取剩余时间
            long delayTime = task.getRemainingTime();
            Logger2.verbose("before send PendingIntent:" + task.getTaskId() + " delayTime:" + delayTime);
            //创建PendingIntent对象
            pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent == null) {
                // PendingIntent创建失败
                ExceptionMsgReporter.reportError(2, "");
                return -1;
            }
            if(alarmManager == null){
                // 没有定时器, 正常不应该出现
                ExceptionMsgReporter.reportError(3, "");
                return -1;
            }
            // The trigger is measured on elapsedRealtime, matching AlarmTask's trigger times; e.g.
            // a task with 5000 ms left fires 5000 ms from now and can wake the device.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + task.getRemainingTime(), pendingIntent);

            // Set only after the alarm is successfully armed.
            currentTask = task;
            return 0;
        } catch (Exception e) {
            Logger2.exception(TAG, e);
            ExceptionMsgReporter.reportError(1, Logger2.getStackTrace(e));
            return -1;
        }
    }

    @Override
    public synchronized int cancel(int id) {
        // Ids below zero are rejected; any other id returns 0 even if no such task exists.
        if (id < 0) {
            return -1;
        }
        try {
            AlarmTask task = tasks.remove(id);
            if (task != null) {
                //如果是当前任务，则立刻停止取消闹钟然后执行下一个任务
                if (isCurrentTask(task) && pendingIntent != null) {
                    // Cancelling the armed task clears its alarm and arms the next earliest;
                    // cancelling any other task only removes it from the map.
                    Logger2.debug(TAG, "stopTimer id: " + task.getTaskId() + ", and start next Task");
                    cancelAlarm();
                    startNextTask();
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "stopTimer", e);
        }
        return 0;
    }

    /**
     * 开始定时任务
     */
    @Override
    public synchronized int schedule(Runnable task, long delay) {
        // A delay of 0 is allowed, only negative delays are rejected.
        if (task == null || delay < 0) {
            return -1;
        }
        if (alarmManager == null) {
            registerReceiver();
        }
        int newTaskId = nextTaskId();
        // A zero delay runs the task synchronously on the caller's thread; it still consumes an
        // id, but that id is never stored, so cancel and hasTask never find it.
        if (delay == 0) {
            task.run();
        } else {
            Logger2.debug(TAG, "startTimer taskId: " + newTaskId);
            AlarmTask nTask = new AlarmTask(newTaskId, task, delay);
            //加入到等待队列
            tasks.put(newTaskId, nTask);

            // When an alarm is armed, findEarliestTask returns that armed task: e.g. armed at
            // now+5000 and a new task at now+1000, the alarm is cancelled and startNextTask arms
            // the new one; a later task just waits in the map.
            if (hasCurrentTask()) {
                // 取出时间最快要执行的任务
                AlarmTask recentTask = findEarliestTask();
                // 新任务比当前最快要执行的任务更早时，取消当前闹钟先执行新任务，否则等待当前任务
                if (recentTask != null && recentTask.getTriggerTime() > nTask.getTriggerTime()) {
                    Logger2.info(TAG, "startTimer, first do new task. " + "new task id: " + nTask.getTaskId() + ", recent taskId： " + recentTask.getTaskId());
                    cancelAlarm();
                    startNextTask();
                }
            } else {
                startNextTask();
            }
        }
        return newTaskId;
    }

    /**
     * Returns null for unknown ids and for tasks whose Runnable is not a TimerTask2.
     */
    public synchronized TimerTask2 getTimerTask(int taskId) {
        AlarmTask task = tasks.get(taskId);
        if (task == null) {
            return null;
        }
        // Lets callers read the times that AlarmTask wrote into the TimerTask2 at construction.
        if (task.getRunnable() instanceof TimerTask2) {
            return (TimerTask2) task.getRunnable();
        }
        return null;
    }

    public boolean hasTask(int taskId) {
        AlarmTask task = tasks.get(taskId);
        return task != null;
    }

    /**
     * 执行定时任务
     */
    public synchronized void runTask(int taskId, boolean isExpired) {
        // The receiver's default id of -1 ends here, leaving currentTask and the armed alarm
        // untouched.
        if (taskId < 0) {
            return;
        }
        // Removing before running means a task executes at most once through this path, even if
        // its broadcast arrives twice.
        AlarmTask task = tasks.remove(taskId);
        if (task != null) {
            Logger2.debug(TAG, "执行定时任务, id: " + task.getTaskId());
            // When isExpired is true the TimerTask2 is flagged cancelled before it is run.
            if(isExpired){
                task.cancelTask();
            }
            task.execute();
        }
        // 置空当前任务
        currentTask = null;
        // 选新任务
        startNextTask();
    }


    /**
     * Runs on each package restart: re-issues the alarm for the armed task, or runs it on the
     * thread pool if it is already due, then reports whether an alarm was armed and its remaining
     * time.
     */
    public synchronized void reportHeartbeat() {
        if(alarmManager == null){
            registerReceiver();
        }
        // Read before any re-arming, so the report reflects the state found on entry.
        boolean hasCurrentTask = hasCurrentTask();
        Map<String, String> data = new HashMap<String, String>();
        long useTime = 0;
        if(hasCurrentTask){
            AlarmTask onTask = findEarliestTask();
            if(onTask != null){
                // Re-arming replaces the existing alarm through the shared PendingIntent; useTime
                // is the remaining time in ms, such as 3000 when 3 s are left.
                if(!onTask.isExpired()){
                    startAlarm(onTask);
                    useTime = onTask.getRemainingTime();
                }else{
                    // An overdue task is run through runTask on the thread pool, which removes it,
                    // clears currentTask and arms the next task.
                    final int taskId = onTask.getTaskId();
                    ThreadPools.runOnCommonThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            runTask(taskId, false);
                        }
                    });
                }
            }
        }
        // When no alarm was armed, only the flag is sent and no delay value is added.
        data.put("hasHeartbeatAlarm", hasCurrentTask ? "1" : "0");
        if(hasCurrentTask){
            data.put("heartbeatDelayTime", String.valueOf(useTime));
        }
        OfflineMessage createEvent = ReportMsgFactory.createEvent("00504|050", data, false);
        ReporterCenter.getInstance().report(createEvent);
    }

    @Override
    public void onPackageRestart() {
        // A package restart re-arms the pending alarm and reports heartbeat state through
        // reportHeartbeat.
        reportHeartbeat();
    }

    private class AlarmTask  {
        int taskId;
        Runnable runnable;
        long triggerTime;

        /**
         * 构造方法
         */
        public AlarmTask(int id, Runnable task, long delayTime) {
            // Holds an id, the Runnable and an absolute trigger time on the elapsedRealtime clock.
            this.taskId = id;
            this.runnable = task;
            // 目标触发时间=当前时长+持续时长
            this.triggerTime = SystemClock.elapsedRealtime() + delayTime;
            Logger2.verbose("currentTime1:" + SystemClock.elapsedRealtime() + "delayTime:" + delayTime + " targetTime:" + triggerTime);
            // Hands the id, trigger time and delay to a TimerTask2 so it can report them later;
            // other Runnables are stored as they are.
            if (task instanceof TimerTask2) {
                ((TimerTask2) task).setTimes(id, triggerTime, delayTime);
            }
        }


        public void execute() {
            if (runnable != null) {
                runnable.run();
            }
        }

        public void cancelTask() {
            if (runnable instanceof TimerTask2) {
                ((TimerTask2) runnable).cancel();
            }
        }

        /**
         * 获取剩余时间
         */
        public long getRemainingTime() {
            // Goes negative once the trigger time has passed, e.g. -200 when 200 ms late.
            return triggerTime - SystemClock.elapsedRealtime();
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public long getTriggerTime() {
            return  triggerTime;
        }

        public int getTaskId() {
            return taskId;
        }

        /**
         * Zero remaining time counts as expired, so a task is never armed for a delay of 0 ms.
         */
        public boolean isExpired() {
            return getRemainingTime() <= 0;
        }
    }

    /**
     * 广播消息接收器
     */
    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without this instance's token are ignored before the task id is read.
            if (!alarmToken.equals(intent.getStringExtra("Alarm_Token"))) {
                return;
            }
            // A missing id yields -1, which runTask rejects at once.
            final int obj = intent.getIntExtra("Task_ID", -1);
            Logger2.log("AlarmReceiver 收到定时任务, taskID:" + obj, true);
            // The task runs on a pool thread instead of the receiver's main-thread callback, under
            // the timer's lock inside runTask.
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    AlarmTimer.this.runTask(obj, false);
                }
            });
        }
    }
}
