package push.heartbeat;

import com.vivo.push.core.util.NetType;

/**
 * Each implementation of HeartbeatStrategy is a completed heartbeat strategy.
 *
 */
public interface HeartbeatStrategy {

    /**
     * called when change net. eg:wifi to cellular
     *
     * @param netType net type
     * @param netInfo normalized info for current network environment
     */
    void setNetInfo(NetType netType, String netInfo);

    /**
     * called when gets a heart beat result.
     *
     * @param heartBeatSuc     whether heartbeat works well for now.
     * @param isProbeHeartBeat whether the heartbeat was a probe
     * @param serverInterval   time point used to compute the actual heartbeat gap, or -1 if unknown.
     */
    void onHeartbeatResult(boolean heartBeatSuc, boolean isProbeHeartBeat, long serverInterval);

    /**
     * called when heart minimum interval and maximum interval changes.
     */
    void setHeartRange(long minInterval, long maxInterval);

    /**
     * gets next heartbeat interval for the current connection.
     *
     * @return next heartbeat interval
     */
    long getNextHeartbeatInterval();

    /**
     * called when a heartbeat has been sent and its result is pending.
     */
    void markHeartbeatSent();

    /**
     * Returns the interval last recorded as stable for the current network.
     */
    long getPreStableInterval();

    /**
     * Called when the connection stops. A heartbeat still pending at that point may be counted as
     * failed.
     */
    void onStop();
}
