/*
 * Gives the SDK one shared wrapper around a single private SharedPreferences file, reached through
 * getInstance. A holder class creates the instance on the first getInstance call. The constructor
 * takes the context from ModelSdkConfig and opens the file. Reads and remove throw a
 * RuntimeException if no preferences object exists. Every write goes through commitEditor.
 */
package com.vivo.modelsdk.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.log.Logger;

public final class SharedPrefsManager {


    public static final class SharedPrefsImpl {

        private SharedPreferences prefs;
        private boolean initialized = false;

        private SharedPrefsImpl() {
            Context context = ModelSdkConfig.getInstance().getContext();
            if (!TextUtils.isEmpty("vivo_upgrade_prefs")) {
                Logger.debug("SharedPreferenceManager", "init sp");
                initialized = true;
                prefs = context.getSharedPreferences("vivo_upgrade_prefs", Context.MODE_PRIVATE);
            }
            Logger.debug("SharedPreferenceManager", "construct SharePreferenceImpl");
        }

        /**
         * Always stores true, since there is no value parameter, so this can only set a flag;
         * getBoolean then reports whether the flag was ever set.
         */
        public final void putBoolean(String key) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, true);

            commitEditor(editor);
        }

        public final boolean getBoolean(String key) {
            if (prefs == null) {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }
            // A key that was never written reads as false.
            return prefs.getBoolean(key, false);
        }

        /**
         * 写入本地SharedPreference
         * @param key 标记
         * @param value 要写入的值
         */
        public final void putString(String key, String value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);

            commitEditor(editor);
        }

        /**
         * 读取本地SharedPreference
         * @param key 标记
         * @param defValue 默认返回值
         * @return 读取结果
         */
        public final String getString(String key, String defValue) {
            if (prefs == null) {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }

            // Returns defValue when the key is absent; a null defValue gives null.
            return prefs.getString(key, defValue);
        }

        /**
         * 指定Key从SharedPreference中删除
         * @param key 要删除的key
         */
        public final void remove(String key) {
            if (prefs == null) {
                throw new RuntimeException("SharedPreferences is not init", new Throwable());
            }

            SharedPreferences.Editor editor = prefs.edit();
            // Removing an absent key writes nothing, so no disk write is queued.
            if (prefs.contains(key)) {
                editor.remove(key);
                commitEditor(editor);
            }
        }


        /**
         * initialized is set in the constructor together with prefs, so once prefs exists writes
         * use apply, which updates memory at once and writes to disk in the background; commit
         * would write synchronously. A null editor is ignored.
         */
        private void commitEditor(SharedPreferences.Editor editor) {
            if (editor != null) {
                if (initialized) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }
        }
    }


    private static final class SharedPrefsHolder {
        /**
         * The JVM initialises this holder class once, on first access, so every caller shares one
         * instance and construction is thread-safe.
         */
        private static SharedPrefsImpl instance = new SharedPrefsImpl();
    }

    public static SharedPrefsImpl getInstance() {
        return SharedPrefsHolder.instance;
    }
}
