/*
 * Singleton preference store for persisted monitor records, one JSON entry per key in
 * "com.vivo.push.monitor_log"; getInstance creates it under the class lock.
 */
package app.monitor;

import android.content.Context;

import app.util2.PreferenceStore;

public class MonitorLogStore extends PreferenceStore {
    private static volatile MonitorLogStore instance;

    public static synchronized MonitorLogStore getInstance() {
        MonitorLogStore monitorLogStore;
        synchronized (MonitorLogStore.class) {
            if (instance == null) {
                instance = new MonitorLogStore();
            }
            monitorLogStore = instance;
        }
        return monitorLogStore;
    }

    public void init(Context context) {
        // Only the first context opens the file; later init calls are ignored.
        if (this.context == null) {
            this.context = context;
            open(context, "com.vivo.push.monitor_log");
        }
    }
}
