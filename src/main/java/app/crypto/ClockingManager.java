/*
 * Keeps timed tasks keyed by generated ids and arms one system alarm for whichever task is due
 * earliest. scheduleTask stores a task and calls setNextAlarm, which arms a broadcast carrying the
 * earliest task's id. ClockReceiver passes that id to executeTask, which removes and runs the task
 * and then arms the next one. register must run first: without a context, scheduleTask and
 * cancelTask do nothing, and the alarm manager is only obtained during registration. LOCK guards
 * the task table and mAlarmSet, which is true while an alarm for the current earliest task is
 * pending.
 */
package app.crypto;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.pushservice.utils.alarm.AlarmManagerHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.callback.PackageRestartListener;
import app.push.ListenerRegistry;
import app.util2.CollectionUtils;
import app.util2.Logger2;

public class ClockingManager implements PackageRestartListener {
    private static volatile ClockingManager sInstance;
    /**
     * Pending tasks by id. A task leaves the map when it runs, when it is cancelled, or on
     * unregister; tasks run immediately by scheduleTask never enter it.
     */
    private Map<Integer, ClockTask> mTasks;
    /**
     * Monitor for the task table, mAlarmSet and the alarm manager. Java monitors are reentrant, so
     * setAlarm can call into executeTask and setNextAlarm while this lock is already held without
     * deadlocking.
     */
    public static final Object LOCK = new Object();
    private Context mContext = null;
    /**
     * Last id handed out. scheduleTask increments it before use, so the first task gets 1, and
     * unregister resets it to 0.
     */
    private volatile int mCurrentTaskId = 0;
    /**
     * While true, setNextAlarm does nothing. For that reason executeTask, cancelAlarm,
     * resetClocking and resetNextAlarm clear it before a new alarm must be armed.
     */
    private volatile boolean mAlarmSet = false;
    private AlarmManager mAlarmManager;
    /**
     * Rebuilt by each successful setAlarm with the current task id, so cancelAlarm and
     * resetClocking cancel the most recently armed broadcast.
     */
    private PendingIntent mPendingIntent;
    private ClockReceiver mClockReceiver;
    /**
     * computeTriggerTime converts times for types 2 and 3 to SystemClock.elapsedRealtime, so with
     * this value every trigger time is rebased onto that clock before arming.
     */
    private int mAlarmType = 2;

    /**
     * A unit of work scheduled by wall-clock milliseconds, because trigger times are compared with
     * System.currentTimeMillis(). An id of -1 means scheduleTask never accepted it. execute runs
     * on the thread that delivers the broadcast or, for overdue or immediate tasks, on the
     * scheduling caller's thread.
     */
    public abstract static class ClockTask {
        private long mTime;
        /**
         * -1 means no override; any other value replaces mTime as the trigger time.
         */
        private long mOverrideTime;
        private int mTaskId;

        public ClockTask(long time) {
            this.mOverrideTime = -1L;
            this.mTaskId = -1;
            this.mTime = time;
        }

        /**
         * Private, so only ClockingManager assigns ids, which scheduleTask does before storing the
         * task.
         */
        private void setTaskId(int taskId) {
            this.mTaskId = taskId;
        }

        private long getTriggerTime() {
            long overrideTime = this.mOverrideTime;
            return overrideTime != -1 ? overrideTime : this.mTime;
        }

        protected abstract void execute();

        public int getTaskId() {
            return this.mTaskId;
        }

        /**
         * Only sets the field. An alarm that is already armed keeps its old time until
         * resetNextAlarm or another scheduling call re-arms it.
         */
        public void setOverrideTime(long time) {
            this.mOverrideTime = time;
        }
    }

    private class ClockReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Without extras there is no task id to run, so the broadcast is dropped and no
            // further alarm is armed here.
            if (intent.getExtras() == null) {
                Logger2.info("ClockingManager", "don't have task key.");
                return;
            }
            // Bundle.getInt gives 0 when the key is absent. Ids start at 1, so in that case
            // executeTask only clears mAlarmSet and re-arms for the earliest remaining task.
            executeTask(intent.getExtras().getInt("ClockCommand"));
        }
    }

    private ClockingManager() {
        // A concurrent map lets hasTask read it without taking LOCK.
        this.mTasks = new ConcurrentHashMap();
        // Package-restart callbacks arrive in onPackageRestart, which forces the alarm to be
        // re-armed.
        ListenerRegistry.getInstance().getPackageRestartCache().register(this);
    }

    /**
     * Example: with tasks due at 10:05 and 10:01 and mAlarmSet false, the 10:01 task is armed and
     * the flag is set. A later call changes nothing until the flag is cleared. If setAlarm returns
     * false, this call leaves the flag as it was.
     */
    private void setNextAlarm() {
        synchronized (LOCK) {
            if (!this.mAlarmSet) {
                ClockTask recentTask = getRecentTask();
                if (recentTask == null) {
                    Logger2.warn("ClockingManager", "recentTask is null");
                } else if (setAlarm(this.mContext, recentTask)) {
                    this.mAlarmSet = true;
                    Logger2.info("ClockingManager", "alarm set success at " + CollectionUtils.formatTime(recentTask.getTriggerTime()) + " taskId:" + recentTask.getTaskId());
                }
            }
        }
    }

    /**
     * Called when an alarm fires, or from setAlarm for an overdue task. Removal and clearing of
     * the flag happen under LOCK. On the receiver path, execute runs without the lock, so a long
     * task does not block other threads. The next earliest task is armed afterwards, even when the
     * id matched nothing.
     */
    private void executeTask(int i) {
        ClockTask recentTask;
        synchronized (LOCK) {
            ClockTask task = this.mTasks.remove(i);
            this.mAlarmSet = false;
            recentTask = task;
        }
        if (recentTask != null) {
            recentTask.execute();
            Logger2.info("ClockingManager", "alarm " + i + " execute " + CollectionUtils.formatTime(recentTask.getTriggerTime()));
        }
        setNextAlarm();
    }

    public static synchronized ClockingManager getInstance() {
        ClockingManager clockingManager;
        synchronized (ClockingManager.class) {
            if (sInstance == null) {
                sInstance = new ClockingManager();
            }
            clockingManager = sInstance;
        }
        return clockingManager;
    }

    /**
     * Scans linearly for the smallest trigger time and returns null when the table is empty. On
     * equal times it keeps whichever entry the map's unspecified iteration order yields first.
     */
    private ClockTask getRecentTask() {
        Iterator<Integer> it = this.mTasks.keySet().iterator();
        ClockTask clockTask = null;
        while (it.hasNext()) {
            int intValue = it.next().intValue();
            ClockTask clockTask2 = this.mTasks.get(intValue);
            if (clockTask == null || clockTask.getTriggerTime() > clockTask2.getTriggerTime()) {
                clockTask = clockTask2;
            }
        }
        return clockTask;
    }

    /**
     * Called only by the first register. It stores the alarm manager and a default pending intent,
     * then registers ClockReceiver for the same action string that setAlarm's intents carry;
     * setPackage limits those intents to this package.
     */
    private void registerClockReceiver(Context context) {
        Intent intent = new Intent("com.vivo.push.ClockingManager.common");
        intent.setPackage(context.getPackageName());
        this.mAlarmManager = (AlarmManager) context.getSystemService("alarm");
        this.mPendingIntent = PendingIntent.getBroadcast(context, 1, intent, 201326592);
        this.mClockReceiver = new ClockReceiver();
        IntentFilter intentFilter = new IntentFilter("com.vivo.push.ClockingManager.common");
        try {
            // The not-exported flag (4) holds only from API 33, so the receiver also requires this
            // app's own signature permission.
            String permission = AlarmManagerHelper.getReceiverPermission(context);
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(this.mClockReceiver, intentFilter, permission, null, 4);
            } else {
                context.registerReceiver(this.mClockReceiver, intentFilter, permission, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when an alarm was armed. False covers missing input, an unset alarm
     * manager, an overdue task that has already been run, a task without an id, and an alarm call
     * that threw.
     */
    private boolean setAlarm(Context context, ClockTask clockTask) {
        if (clockTask == null) {
            Logger2.info("ClockingManager", "recentTask is null");
            return false;
        } else if (context == null) {
            Logger2.info("ClockingManager", "context is null");
            return false;
        } else {
            Object obj = LOCK;
            synchronized (obj) {
                if (this.mAlarmManager == null) {
                    Logger2.info("ClockingManager", "trigger abort, alarmManager is null.");
                    return false;
                }
            }
            long triggerTime = clockTask.getTriggerTime();
            // More than seven days (604800000 ms) from now in either direction is replaced by a
            // trigger two minutes ahead. For example, a task due in ten days is fired after 120 s.
            if (Math.abs(triggerTime - System.currentTimeMillis()) > 604800000) {
                Logger2.warn("ClockingManager", "recentTask " + triggerTime + " is  too late");
                triggerTime = System.currentTimeMillis() + 120000;
            }
            // An overdue task runs right away instead of being armed. executeTask then arms the
            // next task, re-entering setNextAlarm while LOCK is held.
            if (triggerTime <= System.currentTimeMillis()) {
                Logger2.debug("ClockingManager", "it is timeout");
                executeTask(clockTask.getTaskId());
                return false;
            }
            int savePowerMode = ServerConfigManagerImpl.getInstance(context).getSavePowerMode();
            Intent intent = new Intent("com.vivo.push.ClockingManager.common");
            intent.setPackage(context.getPackageName());
            // An id of -1 means the task never went through scheduleTask, so the receiver would
            // have no id to look up.
            if (clockTask.getTaskId() != -1) {
                intent.putExtra("ClockCommand", clockTask.getTaskId());
                // The pending intent is rebuilt with this task's id in its extras and stored, so
                // later cancels target it.
                this.mPendingIntent = PendingIntent.getBroadcast(context, 1, intent, 201326592);
                synchronized (obj) {
                    try {
                        // save-power flag set: use a non-exact alarm
                        if ((savePowerMode & 8) != 0) {
                            if (this.mAlarmManager != null) {
                                this.mAlarmManager.setAndAllowWhileIdle(this.mAlarmType, computeTriggerTime(triggerTime, this.mAlarmType), this.mPendingIntent);
                            }
                        } else if (this.mAlarmManager != null) {
                            // Otherwise an exact alarm is requested. Both variants may fire while
                            // the device is idle.
                            this.mAlarmManager.setExactAndAllowWhileIdle(this.mAlarmType, computeTriggerTime(triggerTime, this.mAlarmType), this.mPendingIntent);
                        }
                    } catch (Exception e) {
                        Logger2.exception("ClockingManager", "setTriggerTimeByBroadcast", e);
                        return false;
                    }
                }
                return true;
            }
            Logger2.warn("ClockingManager", "task is uninitialized");
            return false;
        }
    }

    /**
     * Types 0 and 1 keep the wall-clock value. Types 2 and 3 become elapsedRealtime plus the
     * remaining delay, with the delay clamped at zero. Example: a trigger 5000 ms ahead with
     * elapsedRealtime 100000 gives 105000, and a past trigger gives elapsedRealtime itself. Any
     * other type is logged and returned unchanged.
     */
    private long computeTriggerTime(long time, int i) {
        if (!(i == 1 || i == 0)) {
            long currentTimeMillis = time - System.currentTimeMillis();
            if (currentTimeMillis < 0) {
                currentTimeMillis = 0;
            }
            if (i == 2 || i == 3) {
                time = SystemClock.elapsedRealtime() + currentTimeMillis;
            } else {
                Logger2.error("ClockingManager", "unknown alarm type : " + i);
            }
        }
        return time;
    }

    /**
     * Both callers hold LOCK. Clearing mAlarmSet lets the next setNextAlarm arm again, even if
     * there was nothing to cancel.
     */
    private void cancelAlarm() {
        AlarmManager alarmManager = this.mAlarmManager;
        if (alarmManager != null) {
            alarmManager.cancel(this.mPendingIntent);
        } else {
            Logger2.info("ClockingManager", "cancle alarm error: alarm manager is null");
        }
        this.mAlarmSet = false;
    }

    /**
     * Drops every task and cancels the armed alarm, but the receiver stays registered, so a later
     * register only swaps the context.
     */
    private void resetClocking(Context context) {
        Logger2.infoWithFlag("ClockingManager", "unregisterBroadcast, clear task. context isempty", context == null);
        synchronized (LOCK) {
            this.mTasks.clear();
            this.mAlarmSet = false;
            if (this.mAlarmManager != null) {
                this.mAlarmManager.cancel(this.mPendingIntent);
            }
        }
    }

    @TargetApi(21)
    public void cancelTask(int i) {
        Logger2.info("ClockingManager", "cancel task: " + i);
        // scheduleTask returns 0 for a task it ran immediately, so there is nothing to cancel.
        if (i == 0) {
            Logger2.info("ClockingManager", "this task have been executed");
            return;
        }
        Context context = this.mContext;
        if (context == null) {
            Logger2.warn("ClockingManager", "clocking is unregister");
            return;
        }
        synchronized (LOCK) {
            // The earliest task is read before removal to learn whether the removed task owns the
            // armed alarm. Only then is the alarm cancelled, and setNextAlarm re-arms for the next
            // task. Removing any other task leaves the alarm and mAlarmSet as they were.
            ClockTask recentTask = getRecentTask();
            if (this.mTasks.remove(Integer.valueOf(i)) == null) {
                Logger2.warn("ClockingManager", "remove fail by " + i);
            }
            if (recentTask != null && recentTask.getTaskId() == i) {
                cancelAlarm();
            }
        }
        setNextAlarm();
    }

    public boolean hasTask(int i) {
        // Reads without LOCK, so the answer can change right after it returns.
        return this.mTasks.containsKey(Integer.valueOf(i));
    }

    public void register(Context context) {
        // Later calls only replace the context; the receiver and alarm manager from the first call
        // stay in use.
        if (this.mClockReceiver != null) {
            Logger2.info("ClockingManager", "clock have already registered, just update context");
            this.mContext = context;
            return;
        }
        registerClockReceiver(context);
        this.mContext = context;
    }

    /**
     * Forces a re-arm for the earliest task even when mAlarmSet says one is pending. With no
     * tasks, nothing changes.
     */
    public void resetNextAlarm() {
        synchronized (LOCK) {
            if (getRecentTask() != null) {
                this.mAlarmSet = false;
                setNextAlarm();
            } else {
                Logger2.debug("ClockingManager", "setNextAlarmAgain recentTask is null");
            }
        }
    }

    /**
     * Returns the new task id, -1 when unregistered or given null, and 0 when the task was within
     * 500 ms of now. Example: now 10000 and trigger 10300 differ by 300, so the task runs at once
     * on the caller's thread and is never stored.
     */
    public int scheduleTask(ClockTask clockTask) {
        int i;
        if (this.mContext == null) {
            Logger2.warn("ClockingManager", "setTriggerTime " + clockTask + " fail");
            return -1;
        } else if (clockTask == null) {
            Logger2.warn("ClockingManager", "task is null");
            return -1;
        } else if (Math.abs(System.currentTimeMillis() - clockTask.getTriggerTime()) <= 500) {
            Logger2.info("ClockingManager", "exec immediately");
            clockTask.execute();
            return 0;
        } else {
            synchronized (LOCK) {
                ClockTask recentTask = getRecentTask();
                StringBuilder sb = new StringBuilder();
                sb.append("recent time = ");
                String str = "null";
                sb.append(recentTask == null ? str : CollectionUtils.formatTime(recentTask.getTriggerTime()));
                sb.append(" ; current time = ");
                sb.append(CollectionUtils.formatTime(clockTask.getTriggerTime()));
                sb.append(" ; alarm ");
                sb.append(this.mAlarmSet);
                Logger2.info("ClockingManager", sb.toString());
                // When the new task is due before the current earliest, the armed alarm is
                // cancelled and the flag cleared, so setNextAlarm below re-arms for the new task.
                // Otherwise the existing alarm stays armed.
                if (recentTask != null && recentTask.getTriggerTime() > clockTask.getTriggerTime()) {
                    cancelAlarm();
                    Logger2.info("ClockingManager", "stop alarm");
                }
                // Once the counter has wrapped negative it restarts from 0, so the following id is
                // 1.
                if (this.mCurrentTaskId < 0) {
                    Logger2.info("ClockingManager", "mCurrentTaskId = " + this.mCurrentTaskId);
                    this.mCurrentTaskId = 0;
                }
                int newId = this.mCurrentTaskId + 1;
                this.mCurrentTaskId = newId;
                clockTask.setTaskId(newId);
                this.mTasks.put(Integer.valueOf(newId), clockTask);
                int taskId = clockTask.getTaskId();
                i = taskId;
            }
            setNextAlarm();
            return i;
        }
    }

    /**
     * Clears tasks and the alarm and restarts id numbering. scheduleTask and cancelTask then
     * refuse work until register supplies a context again.
     */
    public void unregister() {
        if (this.mContext == null) {
            Logger2.warn("ClockingManager", "clocking is unregister");
            return;
        }
        resetClocking(this.mContext);
        this.mCurrentTaskId = 0;
        this.mContext = null;
    }

    @Override
    public void onPackageRestart() {
        resetNextAlarm();
    }


}
