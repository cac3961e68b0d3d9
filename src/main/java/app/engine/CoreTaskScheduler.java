/*
 * Runs tasks on one lazily started background thread and, for tasks whose isLogEnabled flag is
 * set, holds a wake lock while the delay runs. getHandler builds the thread and its Handler once,
 * using double-checked locking on the class. postDelayed goes through getHandler first, so the
 * handler exists before any task is queued on it.
 */
package app.engine;

import android.os.Handler;
import android.os.HandlerThread;

import app.push.task2.Task;

import app.util2.Logger2;
import app.util2.StringUtils;

import wakelock.WakeLockProxy;

public class CoreTaskScheduler {
    /**
     * Volatile so the unsynchronized first read in getHandler sees a fully built Handler published
     * by another thread.
     */
    private static volatile Handler coreHandler;

    public static Handler getHandler() {
        if (coreHandler == null) {
            synchronized (CoreTaskScheduler.class) {
                if (coreHandler == null) {
                    HandlerThread coreHandlerThread = new HandlerThread("PushEngineCoreThread");
                    // The thread must be started before getLooper, since a HandlerThread that is
                    // not alive returns no looper.
                    coreHandlerThread.start();
                    coreHandler = new Handler(coreHandlerThread.getLooper());
                }
            }
        }
        return coreHandler;
    }

    public static void postDelayed(Task task, long delayMillis) {
        String TAG = "PushEngineCoreThread";
        long MAX_DELAY_MS = 5500L;
        if (getHandler() == null) {
            Logger2.error(TAG, "postDelayed.CoreHandler is null!");
            return;
        }
        if (task == null) {
            Logger2.error(TAG, "postDelayed.BaseTask is null!");
            return;
        }
        int taskId = task.getTaskId();
        Logger2.info(TAG, StringUtils.concat("CoreHandler postDelayed.TaskId:", taskId, 
            " delay:", delayMillis, "ms isNeedWakeLock:", task.isLogEnabled()));
        // The wake-lock length is clamped and the lock is tagged with the task id: a delay of 0 or
        // less gets 5 ms, 8000 ms gets 5500 ms, and 3000 ms gets 3000 ms.
        if (task.isLogEnabled()) {
            String TAG2 = TAG;
            if (delayMillis <= 0L) {
                Logger2.warn(TAG2, StringUtils.concat("delayMillis <= 0.So enforce acquireWakeLock 5ms!"));
                WakeLockProxy.getInstance().acquireWakeLock(5L, String.valueOf(taskId));
            } else if (delayMillis > MAX_DELAY_MS) {
                Logger2.warn(TAG2, StringUtils.concat("delayMillis > ", MAX_DELAY_MS, "ms.So only acquireWakeLock ", MAX_DELAY_MS, "ms!"));
                WakeLockProxy.getInstance().acquireWakeLock(MAX_DELAY_MS, String.valueOf(taskId));
            } else {
                WakeLockProxy.getInstance().acquireWakeLock(delayMillis, String.valueOf(taskId));
            }
        }
        coreHandler.postDelayed(task, delayMillis);
    }
    
}
