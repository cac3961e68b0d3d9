package app.relay;

/**
 * Receives the client-log lines of the core: heartbeat events relayed by CoreRelayManager and
 * message phase traces from PhaseManager.
 */
public interface CoreMessageSink {
    void logHeartbeat(String msg);

    void logMessage(String msg);
}
