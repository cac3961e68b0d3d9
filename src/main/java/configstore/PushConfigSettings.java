package configstore;

import android.content.Context;

import com.vivo.pushcommon.model.ConfigItem;

import java.util.HashMap;
import java.util.Map;

import app.settings.SettingFailureListener;
import app.util2.Logger2;
import app.util2.PreferenceStore;

/**
 * The push config that the server sends (key to value, such as "BL" or "DHS"), kept in its own
 * preference file. A store that cannot be opened, an empty store and failed reads and writes are
 * told to the listener.
 */
public class PushConfigSettings {
    private static final String TAG = "PushConfigSettings";
    private final PreferenceStore store = new PreferenceStore();
    private final SettingFailureListener listener;

    public PushConfigSettings(Context context, SettingFailureListener listener) {
        this.listener = listener;
        store.init(context, "com.vivo.push.server_config");
        if (store.getPreferences() == null) {
            listener.onInitFailed();
        } else if (getValueMap().isEmpty()) {
            listener.onConfigVersionMissing();
        }
    }

    /**
     * Null when the key is not stored.
     */
    public ConfigItem getItem(String key) {
        String value = getValue(key);
        return value == null ? null : new ConfigItem(key, value);
    }

    public String getValue(String key) {
        try {
            return store.getString(key, null);
        } catch (Exception e) {
            Logger2.error(TAG, "getValue " + key, e);
            listener.onExceptionFailed(e);
            return null;
        }
    }

    /**
     * A copy of every stored value; non-string entries are left out.
     */
    public Map<String, String> getValueMap() {
        Map<String, String> values = new HashMap<String, String>();
        Map<String, ?> all = store.getAll();
        if (all != null) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getValue() instanceof String) {
                    values.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        return values;
    }

    public void addItem(ConfigItem item) {
        if (item != null && item.getKey() != null) {
            store.putString(item.getKey(), item.getValue());
        }
    }

    public void addItems(Map<String, String> items) {
        updateItems(items);
    }

    /**
     * Stores each entry; keys that are not in the map keep their values. A null value removes its
     * key.
     */
    public void updateItems(Map<String, String> items) {
        if (items == null) {
            return;
        }
        try {
            for (Map.Entry<String, String> entry : items.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    store.remove(entry.getKey());
                } else {
                    store.putString(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "updateItems", e);
            listener.onErrorWithData(e, String.valueOf(items));
        }
    }
}
