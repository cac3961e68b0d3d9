/*
 * Holds the context, the record store and six recorders, one per monitored event ID, and creates
 * the MonitorIndex singleton from them.
 */
package app.monitor;

import android.content.Context;

import app.monitor2.ConnectDurationMonitor;
import app.monitor2.ConnectSumTimeMonitor;
import app.monitor2.ConnectTimeMonitor;
import app.monitor2.ExceptionMonitor;
import app.monitor2.IpMonitor;
import app.monitor2.MonitorCallback;
import app.monitor2.RetryMonitor;
import app.util2.Logger2;

public class MonitorIndexBuilder {
    Context context;
    MonitorStore store;
    ConnectTimeMonitor startEventRecorder;
    ConnectSumTimeMonitor connectEventRecorder;
    IpMonitor errorEventRecorder;
    ConnectDurationMonitor disconnectEventRecorder;
    ExceptionMonitor exceptionEventRecorder;
    RetryMonitor reconnectEventRecorder;

    /**
     * Always builds a new index, whose constructor makes this builder MonitorIndex's static
     * builder; it does not set MonitorIndex.instance.
     */
    public MonitorIndex createIndex() {
        return new MonitorIndex(this);
    }

    /**
     * Maps an event ID to its recorder; any other ID, e.g. "00003|050", gives null, and str must
     * be non-null. Before init every recorder is null.
     */
    public MonitorCallback getRecorder(String str) {
        if (str.equals("00001|050")) {
            return this.startEventRecorder;
        }
        if (str.equals("00002|050")) {
            return this.connectEventRecorder;
        }
        if (str.equals("00004|050")) {
            return this.errorEventRecorder;
        }
        if (str.equals("00005|050")) {
            return this.disconnectEventRecorder;
        }
        if (str.equals("00007|050")) {
            return this.exceptionEventRecorder;
        }
        if (str.equals("00008|050")) {
            return this.reconnectEventRecorder;
        }
        return null;
    }

    /**
     * Only the first call's context is used; later calls return this unchanged.
     */
    public synchronized MonitorIndexBuilder init(Context context) {
        if (this.context != null) {
            return this;
        }
        this.context = context;
        this.store = new MonitorStore(this.context);
        this.startEventRecorder = new ConnectTimeMonitor(this.context);
        this.connectEventRecorder = new ConnectSumTimeMonitor(this.context);
        this.errorEventRecorder = new IpMonitor(this.context);
        this.disconnectEventRecorder = new ConnectDurationMonitor(this.context);
        this.exceptionEventRecorder = new ExceptionMonitor(this.context);
        this.reconnectEventRecorder = new RetryMonitor(this.context);
        return this;
    }

    /**
     * Locks MonitorIndex.class, as MonitorIndex.getInstance does; the first call creates the
     * index, and later calls log a warning and return the existing one.
     */
    public MonitorIndex getDefaultInstance() {
        MonitorIndex monitorIndex;
        synchronized (MonitorIndex.class) {
            if (MonitorIndex.instance == null) {
                MonitorIndex.instance = createIndex();
                return MonitorIndex.instance;
            }
            Logger2.warn("MonitorIndexBuilder", "Default instance already exists.It may be only set once before it's used the first time to ensure consistent behavior.");
            monitorIndex = MonitorIndex.instance;
            return monitorIndex;
        }
    }
}
