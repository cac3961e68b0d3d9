/*
 * Holds the state of one pass-through pull-up: the message involved, a task id and two flags for
 * push wake-up and foreground. Callers set the message and task, mark the wake-up, and clear parts
 * of the state separately or all of it with reset. Most methods are synchronized, and all fields
 * are volatile, so the unsynchronized getters still see the latest writes.
 */
package dispatch;

import com.vivo.push.docking.MessageStore.StoredMessage;

/**
 * What: 穿透拉起时间对象
 */
public class TransparentPullingState {
    /**
     * Null means no message is tracked. It is cleared together with the task id.
     */
    private volatile StoredMessage storedMessage;
    /**
     * Starts at 0 and becomes -1 whenever it is cleared.
     */
    private volatile int taskId;
    private volatile boolean pushWakeUp;
    private volatile boolean processForeground;

    public TransparentPullingState() {
    }

    public synchronized int getState() {
        // Returns 1 after a push wake-up and 2 otherwise.
        return this.pushWakeUp ? 1 : 2;
    }

    public StoredMessage getStoredMessage() {
        return this.storedMessage;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public synchronized boolean isStoredMessage(StoredMessage storedMessage) {
        // Returns false when either side is null. Otherwise it compares with equals.
        if (this.storedMessage == null || storedMessage == null) {
            return false;
        }
        return this.storedMessage.equals(storedMessage);
    }

    public boolean isProcessForeground() {
        return this.processForeground;
    }

    public boolean isPushWakeUp() {
        return this.pushWakeUp;
    }

    public synchronized void clearTask() {
        // Has the same effect as clearStoredMessage. The flags are kept.
        this.taskId = -1;
        this.storedMessage = null;
    }

    public synchronized void markPushWakeUp() {
        // A push wake-up always clears the foreground flag.
        this.pushWakeUp = true;
        this.processForeground = false;
    }

    public synchronized void reset() {
        this.taskId = -1;
        this.storedMessage = null;
        this.pushWakeUp = false;
        this.processForeground = false;
    }

    public synchronized void clearStoredMessage() {
        this.taskId = -1;
        this.storedMessage = null;
    }

    public synchronized void clearFlags() {
        this.pushWakeUp = false;
        this.processForeground = false;
    }

    public void setProcessForeground(boolean processForeground) {
        this.processForeground = processForeground;
    }

    public synchronized void setStoredMessage(StoredMessage storedMessage) {
        this.storedMessage = storedMessage;
    }

    public synchronized void setTaskId(int id) {
        this.taskId = id;
    }

    @Override
    public synchronized String toString() {
        // Prints " isempty " for a missing message, record or sender identity instead of null.
        return "TransparentPullingTimeObj{mStoredMessage=" + (storedMessage == null || storedMessage.getMessageRecord() == null ? " isempty " : (storedMessage.getMessageRecord())) + "AppIdentity=" + (storedMessage == null || storedMessage.getSenderIdentity() == null ? " isempty " : storedMessage.getSenderIdentity()) + ", mTaskId=" + taskId + ", mIsPushWakeUp=" + pushWakeUp + ", mIsProcessForegroundActivities=" + processForeground + '}';
    }
}
