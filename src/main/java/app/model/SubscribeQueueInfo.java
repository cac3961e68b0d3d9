/*
 * Mutable state of one queued subscribe request. The defaults describe a subscribe task, type 1,
 * that has not yet succeeded, with -1 for an unset enqueue time and ids. isRequestSucceeded and
 * isSubscribeTask both compare against 1, so any other status or type reads as false. Setters
 * store values without checks.
 */
package app.model;

public class SubscribeQueueInfo {
    // request status
    private int mRequestStatus = 0;
    // task type
    private int mTaskType = 1;
    // task timeout
    private boolean mQueueTaskTimeout = false;
    // task enqueue time
    private long  mEnqueueTime = -1;
    // task Id
    private int mTaskId = -1;
    // request timeout task Id
    private int mRequestTimeoutId = -1;

    public long getEnqueueTime() {
        return mEnqueueTime;
    }

    public int getRequestTimeoutId() {
        return mRequestTimeoutId;
    }

    public int getTaskType() {
        return mTaskType;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public boolean isQueueTaskTimeout() {
        return mQueueTaskTimeout;
    }

    public boolean isRequestSucceeded() {
        return mRequestStatus == 1;
    }

    public boolean isSubscribeTask() {
        return mTaskType == 1;
    }

    public void setEnqueueTime(long enqueueTime) {
        this.mEnqueueTime = enqueueTime;
    }

    public void setQueueTaskTimeout(boolean queueTaskTimeout) {
        this.mQueueTaskTimeout = queueTaskTimeout;
    }

    public void setRequestStatus(int requestStatus) {
        this.mRequestStatus = requestStatus;
    }

    public void setRequestTimeoutId(int newRequestTimeoutId) {
        this.mRequestTimeoutId = newRequestTimeoutId;
    }

    public void setTaskId(int newTaskId) {
        this.mTaskId = newTaskId;
    }

    public void setTaskType(int taskType) {
        this.mTaskType = taskType;
    }

    @Override
    public String toString() {
        return "SubscribeQueueInfo{" +
                "mRequestStatus=" + mRequestStatus +
                ", mTaskType=" + mTaskType +
                ", mEnqueueTime=" + mEnqueueTime +
                ", mTaskId=" + mTaskId +
                ", mRequestTimeoutId=" + mRequestTimeoutId +
                ", mQueueTaskTimeout=" + mQueueTaskTimeout +
                '}';
    }
}
