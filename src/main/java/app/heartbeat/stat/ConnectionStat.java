package app.heartbeat.stat;

import app.heartbeat2.DynamicHbStrategy;
import net.selrilin.HeartbeatInfo;

/**
 * Keeps the heartbeat state of each network, by key.
 */
public interface ConnectionStat {
    void save(String key, HeartbeatInfo info);

    HeartbeatInfo load(String netId, String suffix);

    void applyConfig(DynamicHbStrategy config);

    void reset();
}
