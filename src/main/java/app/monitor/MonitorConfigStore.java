/*
 * Singleton preference store for monitor settings such as the address and the upload date, created
 * by the JVM when Holder is first loaded.
 */
package app.monitor;

import android.content.Context;

import app.util2.PreferenceStore;

public class MonitorConfigStore extends PreferenceStore {

    private static class Holder {
        private static MonitorConfigStore instance = new MonitorConfigStore();
    }

    public static MonitorConfigStore getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        // Only the first context opens "com.vivo.push.monitor_cfg"; later calls are ignored.
        if (this.context == null) {
            this.context = context;
            open(context, "com.vivo.push.monitor_cfg");
        }
    }
}
