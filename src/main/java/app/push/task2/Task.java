/*
 * Base for runnable jobs identified by an integer id and a payload; run is final, so subclasses
 * supply only doTask, which receives the payload given at construction.
 */
package app.push.task2;

import wakelock.WakeLockProxy;

public abstract class Task implements Runnable {
    private boolean logEnabled;
    private final Object payload;
    private final int taskId;

    public Task(int taskId, Object payload) {
        this.payload = payload;
        this.taskId = taskId;
        // Ids below zero throw IllegalArgumentException.
        if (taskId < 0) {
            throw new IllegalArgumentException("Task id must > 0.");
        }
    }

    public int getTaskId() {
        return this.taskId;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    @Override
    public final void run() {
        // When the flag is set, the wake lock tagged with the task id as a string is released
        // before the work starts.
        if (isLogEnabled()) {
            WakeLockProxy.getInstance().releaseWakeLock(String.valueOf(this.taskId));
        }
        doTask(this.payload);
    }

    protected abstract void doTask(Object payload);
}
