package configstore;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.pushcommon.model.ConfigItem;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.Logger2;
import app.util2.PushPreferences;

/**
 * Per-app push switches (package name to "1" on or "0" off) and the push mode that a client app
 * sets. The switches are kept as one JSON object under "com.vivo.push.app.config" in the main
 * preference file, the mode under "com.vivo.push.app.mode". In a mode, bit 1 is debug and bit 2
 * speed; -1 is no mode.
 */
public class AppConfigSettings {
    private static final String TAG = "AppConfigSettings";
    private static final String KEY_ITEMS = "com.vivo.push.app.config";
    private static final String KEY_MODE = "com.vivo.push.app.mode";
    private final Context context;
    private final Map<String, String> items = new LinkedHashMap<String, String>();
    private int mode;

    public AppConfigSettings(Context context) {
        this.context = context;
        refresh();
    }

    /**
     * Reads the stored switches and mode again. A value that does not parse reads as no switches.
     */
    public synchronized void refresh() {
        PushPreferences prefs = PushPreferences.getInstance(context);
        items.clear();
        String json = prefs.getString(KEY_ITEMS, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    items.put(key, object.optString(key));
                }
            } catch (Exception e) {
                Logger2.error(TAG, "refresh parse error", e);
                items.clear();
            }
        }
        mode = prefs.getInt(KEY_MODE, 0);
    }

    public synchronized ConfigItem getItem(String pkgName) {
        String value = items.get(pkgName);
        return value == null ? null : new ConfigItem(pkgName, value);
    }

    public synchronized void addItem(ConfigItem item) {
        items.put(item.getKey(), item.getValue());
        save();
    }

    public synchronized void updateItem(ConfigItem item) {
        addItem(item);
    }

    public synchronized void removeItem(ConfigItem item) {
        items.remove(item.getKey());
        save();
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
        PushPreferences.getInstance(context).putInt(KEY_MODE, mode);
    }

    public synchronized boolean isDebugMode() {
        return isDebugForMode(mode);
    }

    public boolean isDebugForMode(int mode) {
        return mode != -1 && (mode & 1) != 0;
    }

    public synchronized boolean isSpeedMode() {
        return mode != -1 && (mode & 2) != 0;
    }

    private void save() {
        PushPreferences.getInstance(context).putString(KEY_ITEMS, new JSONObject(items).toString());
    }
}
