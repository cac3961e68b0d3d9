package app.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.util2.Logger2;
import app.util2.PushPreferences;

/**
 * A list of items kept in memory and stored as one encrypted string under the cache's name in the
 * service's preferences. Subclasses name the cache, turn items into a string and back, and choose
 * the cipher.
 */
public abstract class GenericCache<T> {

    protected final Object lock = new Object();
    protected final List<T> cache = new ArrayList<>();
    protected final Context context;

    /** Loads the stored items at once; the managers that hold a cache never call init. */
    protected GenericCache(Context context) {
        this.context = context;
        init();
    }

    protected abstract String getCacheName();

    public abstract List<T> parse(String value);

    public abstract String serialize(List<T> items);

    public abstract String decrypt(String value) throws Exception;

    public abstract String encrypt(String value) throws Exception;

    protected String readData() {
        return PushPreferences.getPreferences(context).getString(getCacheName());
    }

    protected String saveData(String data) {
        PushPreferences.getPreferences(context).putString(getCacheName(), data);
        return data;
    }

    /** Loads the stored items. */
    public void init() {
        synchronized (lock) {
            cache.clear();
            String data = readData();
            if (!TextUtils.isEmpty(data)) {
                restore(data);
            }
        }
    }

    /** Adds the items of a stored string to the cache; an unreadable string adds nothing. */
    protected void restore(String data) {
        try {
            List<T> items = parse(decrypt(data));
            if (items != null) {
                cache.addAll(items);
            }
        } catch (Exception e) {
            Logger2.error("GenericCache", "restore " + getCacheName() + " error: " + e.getMessage());
        }
    }

    public void save(List<T> items) {
        try {
            saveData(encrypt(serialize(items)));
        } catch (Exception e) {
            Logger2.error("GenericCache", "save " + getCacheName() + " error: " + e.getMessage());
        }
    }

    public void setItems(List<T> items) {
        synchronized (lock) {
            if (items != null) {
                cache.clear();
                cache.addAll(items);
            }
            save(cache);
        }
    }

    public void add(T item) {
        synchronized (lock) {
            if (!cache.contains(item)) {
                cache.add(item);
            }
            save(cache);
        }
    }

    public void remove(T item) {
        synchronized (lock) {
            if (cache.remove(item)) {
                save(cache);
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            cache.clear();
            save(cache);
        }
    }

    public boolean isAvailable() {
        synchronized (lock) {
            return !cache.isEmpty();
        }
    }
}
