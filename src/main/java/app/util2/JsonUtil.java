package app.util2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads fields of a JSONObject without throwing: a missing key or a null object gives null, -1 for
 * numbers or false.
 */
public class JsonUtil {
    public static String getString(String key, JSONObject json) {
        return json == null || !json.has(key) || json.isNull(key) ? null : json.optString(key);
    }

    public static int getInt(String key, JSONObject json) {
        return json == null ? -1 : json.optInt(key, -1);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(key, json);
    }

    public static long getLong(String key, JSONObject json) {
        return json == null ? -1L : json.optLong(key, -1L);
    }

    public static boolean getBoolean(String key, JSONObject json) {
        return json != null && json.optBoolean(key, false);
    }

    public static JSONObject getJsonObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJsonArray(String key, JSONObject json) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONArray getJSONArray(String key, JSONObject json) {
        return getJsonArray(key, json);
    }

    /** Every top-level value as text. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static Map<String, String> toStringMap(JSONObject json) {
        return toMap(json);
    }

    /** The text's top-level values as text; empty when it is no JSON object. */
    public static HashMap<String, String> jsonToMap(String text) {
        HashMap<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        try {
            map.putAll(toMap(new JSONObject(text)));
        } catch (JSONException e) {
            Logger2.warn("JsonUtil", "jsonToMap ", e.getMessage());
        }
        return map;
    }

    public static String mapToJson(Map<String, String> map) {
        return map == null ? new JSONObject().toString() : new JSONObject(map).toString();
    }
}
