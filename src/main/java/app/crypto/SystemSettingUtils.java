/*
 * Reads values from Settings.System, guarding against a null resolver or empty key and logging
 * exceptions instead of throwing. On failure each getter falls back to its own value: the given
 * default for getIntSetting and getStringSettingOrDefault, 0 for getLongSetting, and null for
 * getStringSetting.
 */
package app.crypto;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;

public final class SystemSettingUtils {
    public static int getIntSetting(ContentResolver contentResolver, String key, int defaultValue) {
        int num = defaultValue;
        if (contentResolver != null) {
            try {
                if (!TextUtils.isEmpty(key)) {
                    // This overload returns the default itself for an absent key, so the catch
                    // only sees other failures.
                    num = Settings.System.getInt(contentResolver, key, defaultValue);
                    return num;
                }
            } catch (Exception e) {
                Logger2.exception("SystemSettingUtils", "getInt error", e);
            }
        }
        return num;
    }

    public static int getIntSettingFromContext(String key, int defaultValue) {
        // Reads through the context held by PushCoreController rather than a resolver passed in by
        // the caller.
        return getIntSetting(PushCoreController.getInstance().getContext().getContentResolver(), key, defaultValue);
    }

    public static long getLongSetting(ContentResolver contentResolver, String key) {
        long num = 0;
        if (contentResolver != null) {
            try {
                if (!TextUtils.isEmpty(key)) {
                    // The overload without a default throws SettingNotFoundException for a missing
                    // key. The catch logs it and the method returns 0, so a result of 0 can also
                    // mean missing.
                    num = Settings.System.getLong(contentResolver, key);
                    return num;
                }
            } catch (Exception e) {
                Logger2.exception("SystemSettingUtils", "getLong error", e);
            }
        }
        return num;
    }

    public static String getStringSetting(ContentResolver contentResolver, String key) {
        String result;
        String str = null;
        if (contentResolver != null) {
            try {
                if (!TextUtils.isEmpty(key)) {
                    // Returns null when the key is absent.
                    result = Settings.System.getString(contentResolver, key);
                    return result;
                }
            } catch (Exception e) {
                Logger2.exception("SystemSettingUtils", "getString error", e);
            }
        }
        result = str;
        return result;
    }

    private static final String defaultString = null;

    public static String getStringSettingOrDefault(ContentResolver contentResolver, String key, String defaultValue) {
        String result = defaultValue;
        if (contentResolver != null && !TextUtils.isEmpty(key)) {
            // value stays null if the read throws, and null keeps the default, which also applies
            // when the setting is absent.
            String value = defaultString;
            try {
                value = Settings.System.getString(contentResolver, key);
            } catch (Exception e) {
                Logger2.exception("SystemSettingUtils", "getString error", e);
            }
            if (value != null) {
                result = value;
            }
        }
        return result;
    }
}
