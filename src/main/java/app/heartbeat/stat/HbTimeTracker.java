package app.heartbeat.stat;

/**
 * Tells when the long connection last received anything.
 */
public interface HbTimeTracker {
    long getLastReceiveTime();
}
