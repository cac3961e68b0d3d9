package app.heartbeat.scheduler;

/**
 * Sends one heartbeat and reports its result within the timeout.
 */
public interface SchedulerHolder {
    void sendHeartbeat(SendCallback callback, long timeout);
}
