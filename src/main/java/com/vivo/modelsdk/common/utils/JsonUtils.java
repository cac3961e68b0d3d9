package com.vivo.modelsdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Field reads that never throw: a missing or mistyped field gives "", 0, false or null.
 */
public final class JsonUtils {
    public static String getString(String key, JSONObject obj) {
        return obj.optString(key, "");
    }

    public static long getLong(String key, JSONObject obj) {
        return obj.optLong(key, 0L);
    }

    public static int getInt(String key, JSONObject obj) {
        return obj.optInt(key, 0);
    }

    public static JSONArray getArray(String key, JSONObject obj) {
        return obj.optJSONArray(key);
    }

    public static JSONArray getJSONArray(String key, JSONObject obj) {
        return obj.optJSONArray(key);
    }

    public static JSONObject getObject(String key, JSONObject obj) {
        return obj.optJSONObject(key);
    }

    /**
     * true for a JSON true, a non-zero number or the text "true"/"1".
     */
    public static boolean getFlag(String key, JSONObject obj) {
        Object value = obj.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }
}
