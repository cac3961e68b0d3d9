package app.heartbeat5;

import java.util.Iterator;
import java.util.LinkedHashMap;

import app.heartbeat.stat.ConnectionStat;
import app.heartbeat2.DynamicHbStrategy;
import net.selrilin.HeartbeatInfo;

/**
 * Heartbeat state per network, in memory: at most maxRecordCount records, each kept for
 * maxStorageTime. A network with no record starts at the first heartbeat interval.
 */
public class ConnectionStatImpl implements ConnectionStat {
    private final LinkedHashMap<String, HeartbeatInfo> records = new LinkedHashMap<>();
    private DynamicHbStrategy config;

    public ConnectionStatImpl(DynamicHbStrategy config) {
        this.config = config;
    }

    @Override
    public synchronized void save(String key, HeartbeatInfo info) {
        info.setUpdateTime(System.currentTimeMillis());
        this.records.remove(key);
        this.records.put(key, info);
        Iterator<String> oldest = this.records.keySet().iterator();
        while (this.config != null && this.records.size() > this.config.getMaxRecordCount() && oldest.hasNext()) {
            oldest.next();
            oldest.remove();
        }
    }

    @Override
    public synchronized HeartbeatInfo load(String netId, String suffix) {
        HeartbeatInfo info = this.records.get(netId + suffix);
        if (info != null && this.config != null
                && System.currentTimeMillis() - info.getUpdateTime() > this.config.getMaxStorageTime()) {
            this.records.remove(netId + suffix);
            info = null;
        }
        if (info == null) {
            info = new HeartbeatInfo();
            info.setNetId(netId);
            if (this.config != null) {
                info.setCurHbInterval(this.config.getFirstHbInterval());
            }
        }
        return info;
    }

    @Override
    public synchronized void applyConfig(DynamicHbStrategy config) {
        this.config = config;
    }

    @Override
    public synchronized void reset() {
        this.records.clear();
    }
}
