package app.util2;

import android.content.Context;

/**
 * The connection's preference values (client id, channel, retry counters), kept in the service's
 * main preference file.
 */
public class PushPreferences extends PreferenceStore {
    private static volatile PushPreferences instance;

    public static PushPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (PushPreferences.class) {
                if (instance == null) {
                    instance = new PushPreferences();
                }
            }
        }
        if (instance.getPreferences() == null && context != null) {
            instance.init(context, "com.vivo.push");
        }
        return instance;
    }

    public static PushPreferences get(Context context) {
        return getInstance(context);
    }

    public static PushPreferences getPreferences(Context context) {
        return getInstance(context);
    }

    public String getString(String key) {
        return getString(key, null);
    }
}
