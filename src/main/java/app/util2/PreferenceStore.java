package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One SharedPreferences file, opened by name with init (or initPreferences, open,
 * openPreferences). Before it is opened, getters give their defaults and writes are dropped.
 * Writes are applied in the background unless a commit is asked for.
 */
public class PreferenceStore {
    private static final String TAG = "PreferenceStore";
    protected Context context;
    private volatile SharedPreferences preferences;

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        apply(editor);
    }

    public void init(Context context, String name) {
        if (context == null) {
            Logger2.error(TAG, "init ", name, " context is null");
            return;
        }
        if (this.context == null) {
            this.context = context;
        }
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void initPreferences(Context context, String name) {
        init(context, name);
    }

    public void open(Context context, String name) {
        init(context, name);
    }

    public void openPreferences(Context context, String name) {
        init(context, name);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Hook for stores whose values are kept encrypted; these stores keep plain values. */
    public boolean useEncryption() {
        return false;
    }

    private SharedPreferences.Editor edit() {
        SharedPreferences prefs = preferences;
        if (prefs == null) {
            Logger2.warn(TAG, "write before init, dropped");
            return null;
        }
        return prefs.edit();
    }

    public boolean contains(String key) {
        SharedPreferences prefs = preferences;
        return prefs != null && prefs.contains(key);
    }

    public Map<String, ?> getAll() {
        SharedPreferences prefs = preferences;
        return prefs == null ? null : prefs.getAll();
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = preferences;
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences prefs = preferences;
        return prefs == null ? defValue : prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        SharedPreferences prefs = preferences;
        return prefs == null ? defValue : prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences prefs = preferences;
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences prefs = preferences;
        return prefs == null ? defValue : prefs.getStringSet(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    /** With commit set, the value is on disk when this returns. */
    public void putString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void putStringSet(String key, Collection<String> values) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putStringSet(key, values == null ? null : new HashSet<>(values)).apply();
        }
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.remove(key).apply();
        }
    }

    public void clear() {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.clear().apply();
        }
    }
}
