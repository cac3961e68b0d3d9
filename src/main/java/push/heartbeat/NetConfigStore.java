/*
 * Gives out one lazily created, shared preference store for per-network heartbeat records; init
 * binds it to a named preference file.
 */
package push.heartbeat;

import android.content.Context;

import app.util2.PreferenceStore;

public class NetConfigStore extends PreferenceStore {
    private static NetConfigStore instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NetConfigStore getInstance() {
        if (instance == null) {
            instance = new NetConfigStore();
        }
        return instance;
    }

    public NetConfigStore init(Context context) {
        // Only the first context is kept, but initPreferences still runs on every call with the
        // context passed in.
        if (this.context == null) {
            this.context = context;
        }
        initPreferences(context, "com.vivo.push_preferences.net");
        return this;
    }
}
