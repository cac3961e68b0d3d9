package app.heartbeat.scheduler;

/**
 * Result of one heartbeat: 0 on success, otherwise an error code with its cause.
 */
public interface SendCallback {
    void onResult(int code, Throwable e);
}
