/*
 * Keeps key-value settings in the private "push_info" preferences file behind a lazily created
 * singleton, with one static in-memory map per value type in front of it. Creating the singleton
 * opens the file and copies any entries from the "SecondlyInquirySP" file into it, then removes
 * that older file. Each getter checks its type's map first. On a miss it reads the file under the
 * class lock and caches only values that differ from the caller's default. Each setter updates the
 * map before writing through an editor that is applied on the main thread and committed elsewhere.
 * remove clears the key from all six maps and from the file.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Map;
import java.util.Set;

import app.util2.Logger2;

/**
 * 推送信息存储类
 *
 * 功能：
 * 1. 统一的 SharedPreferences 存储（使用 "push_info"）
 * 2. 内存缓存加速读取
 * 3. 自动迁移 SecondlyInquirySP 的数据
 * 4. 主线程使用 apply，其他线程使用 commit
 *
 */
public class PushInfoStore {

    private static final String TAG = "SharedPreferencesUtils";

    // 单例实例
    private static volatile PushInfoStore instance;

    // SharedPreferences 实例
    private volatile SharedPreferences prefs;

    // 内存缓存
    private static final ArrayMap<String, String> stringCache = new ArrayMap<>();
    /**
     * The six maps are static, so every use of the class shares them, and each is guarded by
     * synchronizing on the map itself; nothing checks a key across maps, so one key can be cached
     * with different types in different maps.
     */
    private static final ArrayMap<String, Long> longCache = new ArrayMap<>();
    private static final ArrayMap<String, Integer> intCache = new ArrayMap<>();
    private static final ArrayMap<String, Boolean> boolCache = new ArrayMap<>();
    private static final ArrayMap<String, Float> floatCache = new ArrayMap<>();
    private static final ArrayMap<String, Set<String>> stringSetCache = new ArrayMap<>();

    /**
     * Runs only inside getInstance's locked block; if PushContext.getContext() returns null here
     * the call throws, the exception leaves getInstance, and instance stays null.
     */
    private PushInfoStore() {
        // 初始化 SP
        prefs = PushContext.getContext().getSharedPreferences("push_info", Context.MODE_PRIVATE);
        // 合并原 SecondlyInquirySP 的数据
        migrateFromSecondlyInquirySP();
    }

    /**
     * 获取单例实例
     */
    public static PushInfoStore getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check under the class lock keeps two racing threads from
        // both running the constructor and its migration.
        if (instance == null) {
            synchronized (PushInfoStore.class) {
                if (instance == null) {
                    instance = new PushInfoStore();
                }
            }
        }
        return instance;
    }

    /**
     * 从 SecondlyInquirySP 迁移数据
     */
    private void migrateFromSecondlyInquirySP() {
        try {
            if (prefs == null) return;
            Context context = PushContext.getContext();
            if (context == null) return;

            final SharedPreferences spSec = context.getSharedPreferences("SecondlyInquirySP", Context.MODE_PRIVATE);
            // An empty or absent old file ends migration at once, so the old file is left
            // untouched and nothing is logged.
            if (spSec == null || spSec.getAll().isEmpty()) return;

            boolean hasChanges = false;
            Map<String, ?> allEntries = spSec.getAll();

            // Keys already present in push_info are overwritten by the old file's values. Only
            // these six value types are copied.
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    // Each value is written through its own editor with apply, so the copies are
                    // queued asynchronously one by one rather than as a single batch.
                    prefs.edit().putString(entry.getKey(), (String) value).apply();
                    hasChanges = true;
                } else if (value instanceof Long) {
                    prefs.edit().putLong(entry.getKey(), (Long) value).apply();
                    hasChanges = true;
                } else if (value instanceof Integer) {
                    prefs.edit().putInt(entry.getKey(), (Integer) value).apply();
                    hasChanges = true;
                } else if (value instanceof Boolean) {
                    prefs.edit().putBoolean(entry.getKey(), (Boolean) value).apply();
                    hasChanges = true;
                } else if (value instanceof Float) {
                    prefs.edit().putFloat(entry.getKey(), (Float) value).apply();
                    hasChanges = true;
                } else if (value instanceof Set) {
                    // SharedPreferences stores sets only as string sets, so this unchecked cast
                    // matches what getAll returns for Set values.
                    prefs.edit().putStringSet(entry.getKey(), (Set<String>) value).apply();
                    hasChanges = true;
                }
            }

            // 迁移完成后清理旧 SharedPreferences（兼容新旧 API）
            if (hasChanges) {
                // deleteSharedPreferences exists from API 24; on older releases the old file is
                // only emptied, and the isEmpty check above then skips migration on later starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.deleteSharedPreferences("SecondlyInquirySP");
                } else {
                    spSec.edit().clear().apply();
                }
                Logger2.info(TAG, "migrated data from SecondlyInquirySP to push_info");
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed so construction still finishes; an exception
            // inside the copy loop leaves the copies already queued and the old file in place, so
            // the next construction copies again.
            Logger2.error(TAG, "migrateFromSecondlyInquirySP error: ", e);
        }
    }

    /**
     * 提交编辑
     */
    private void commitEditor(final SharedPreferences.Editor editor) {
        if (editor == null) return;

        // 如果在主线程使用 apply，否则使用 commit
        if (Looper.myLooper() == Looper.getMainLooper()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 确保 SP 已初始化
     */
    private void ensurePrefs() {
        // prefs is normally set in the constructor; this path re-creates it only if it is still
        // null, and it throws if the context is null at that point too.
        if (prefs == null) {
            synchronized (PushInfoStore.class) {
                if (prefs == null) {
                    Logger2.warn(TAG, "SharedPreferences retry to init!!!");
                    prefs = PushContext.getContext().getSharedPreferences("push_info", Context.MODE_PRIVATE);
                }
            }
        }
    }

    // ======================== getter 方法 ========================

    public boolean getBoolean(final String key, final boolean defValue) {
        // A cached value is returned even if the caller passes a different default. On a miss the
        // value is cached only when it differs from defValue: stored false with default false is
        // read from the file on every call, while stored true with default false is cached after
        // the first read.
        Boolean cache;
        synchronized (boolCache) {
            cache = boolCache.get(key);
        }
        if (cache != null) {
            return cache;
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                cache = prefs.getBoolean(key, defValue);
            }
            if (cache != defValue) {
                synchronized (boolCache) {
                    boolCache.put(key, cache);
                }
            }
        }
        // cache is still null here only when prefs was null, in which case defValue is returned.
        return cache != null ? cache : defValue;
    }

    public float getFloat(final String key, final float defValue) {
        Float cache;
        synchronized (floatCache) {
            cache = floatCache.get(key);
        }
        if (cache != null) {
            return cache;
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                cache = prefs.getFloat(key, defValue);
            }
            // The Float is unboxed, so this compares by value; a stored NaN never equals defValue
            // and is therefore cached.
            if (cache != defValue) {
                synchronized (floatCache) {
                    floatCache.put(key, cache);
                }
            }
        }
        return cache != null ? cache : defValue;
    }

    /**
     * Same lookup as getBoolean over the int map: cached value first, then the file, caching only
     * results other than defValue.
     */
    public int getInt(final String key, final int defValue) {
        Integer cache;
        synchronized (intCache) {
            cache = intCache.get(key);
        }
        if (cache != null) {
            return cache;
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                cache = prefs.getInt(key, defValue);
            }
            if (cache != defValue) {
                synchronized (intCache) {
                    intCache.put(key, cache);
                }
            }
        }
        return cache != null ? cache : defValue;
    }

    /**
     * Same lookup as getBoolean over the long map.
     */
    public long getLong(final String key, final long defValue) {
        Long cache;
        synchronized (longCache) {
            cache = longCache.get(key);
        }
        if (cache != null) {
            return cache;
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                cache = prefs.getLong(key, defValue);
            }
            if (cache != defValue) {
                synchronized (longCache) {
                    longCache.put(key, cache);
                }
            }
        }
        return cache != null ? cache : defValue;
    }

    public String getString(final String key, final String defValue) {
        String cache;
        synchronized (stringCache) {
            cache = stringCache.get(key);
        }
        if (cache != null) {
            return cache;
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                cache = prefs.getString(key, defValue);
            }
            // 当 cache 为空或等于 defValue 时，不放入缓存
            if (!TextUtils.isEmpty(cache) && !cache.equals(defValue)) {
                synchronized (stringCache) {
                    stringCache.put(key, cache);
                }
            }
        }
        // Returns the file's value, or defValue when the key is absent; an empty stored string is
        // returned but never cached, and if prefs is still null this returns null rather than
        // defValue.
        return cache;
    }

    public Set<String> getStringSet(final String key, final Set<String> defValue) {
        Set<String> cache;
        synchronized (stringSetCache) {
            cache = stringSetCache.get(key);
        }
        if (cache != null) {
            // The cached Set object itself is returned, so every caller and the cache share one
            // instance.
            return cache;
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                cache = prefs.getStringSet(key, defValue);
            }
            // 只有当获取到的数据非空时才放入缓存
            if (cache != null && cache.size() > 0) {
                synchronized (stringSetCache) {
                    stringSetCache.put(key, cache);
                }
            }
        }
        // As in getString, a null prefs leaves cache null and null is returned instead of
        // defValue.
        return cache;
    }

    // ======================== setter 方法 ========================

    public void putBoolean(final String key, final boolean value) {
        // The map is updated before the file, so a concurrent getter can see the new value from
        // the cache before the write reaches the file.
        synchronized (boolCache) {
            boolCache.put(key, value);
        }
        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                commitEditor(editor);
            }
        }
    }

    public void putFloat(final String key, final float value) {
        synchronized (floatCache) {
            floatCache.put(key, value);
        }
        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat(key, value);
                commitEditor(editor);
            }
        }
    }

    public void putInt(final String key, final int value) {
        synchronized (intCache) {
            intCache.put(key, value);
        }
        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                commitEditor(editor);
            }
        }
    }

    public void putLong(final String key, final long value) {
        synchronized (longCache) {
            longCache.put(key, value);
        }
        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(key, value);
                commitEditor(editor);
            }
        }
    }

    public void putString(final String key, final String value) {
        synchronized (stringCache) {
            // A null value is stored in the map, where getString reads it as a miss, and the
            // editor removes the key when given null, so the next getString returns defValue.
            stringCache.put(key, value);
        }
        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                commitEditor(editor);
            }
        }
    }

    public void putStringSet(final String key, final Set<String> value) {
        synchronized (stringSetCache) {
            // The caller's set is kept in the map as is, so changing it afterwards changes what
            // getStringSet returns from the cache.
            stringSetCache.put(key, value);
        }
        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet(key, value);
                commitEditor(editor);
            }
        }
    }

    /**
     * The key is dropped from all six maps whatever its type, then from the file only when the
     * file contains it, so removing an absent key writes nothing.
     */
    public void remove(final String key) {
        synchronized (longCache) {
            longCache.remove(key);
        }
        synchronized (intCache) {
            intCache.remove(key);
        }
        synchronized (boolCache) {
            boolCache.remove(key);
        }
        synchronized (stringCache) {
            stringCache.remove(key);
        }
        synchronized (floatCache) {
            floatCache.remove(key);
        }
        synchronized (stringSetCache) {
            stringSetCache.remove(key);
        }

        ensurePrefs();
        if (prefs != null) {
            synchronized (PushInfoStore.class) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (prefs.contains(key)) {
                    editor.remove(key);
                    commitEditor(editor);
                }
            }
        }
    }
}
