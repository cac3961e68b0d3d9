/*
 * Persists monitor records in MonitorLogStore as JSON: each preference key holds an object mapping
 * event IDs to arrays of {mId, mData} records, where mData carries the event fields. The static
 * helpers convert in both directions and drop empty or unreadable parts instead of throwing.
 * loadAll collects every key that does not contain today's yyyyMMdd, and removeKey deletes one.
 * The constructor initializes both preference stores with the context, so it must run before they
 * are read or written.
 */
package app.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.analytics.single.SingleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DateUtils2;
import app.util2.Logger2;

public class MonitorStore {
    /**
     * reachedThreshold is true from 10 up, e.g. 9 gives false and 10 gives true.
     */
    private static int threshold = 10;
    private Context context;
    /**
     * Serializes loadAll and removeKey, so a key is not removed while all entries are being read.
     */
    private final Object lock = new Object();

    public MonitorStore(Context context) {
        this.context = context;
        MonitorConfigStore.getInstance().init(this.context);
        MonitorLogStore.getInstance().init(this.context);
    }

    /**
     * JSON put errors are swallowed, leaving a partly filled object rather than null.
     */
    private static JSONObject toJson(MonitorRecord monitorRecord) {
        if (monitorRecord == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mId", monitorRecord.key);
            jSONObject.put("mData", eventToJson(monitorRecord.event));
        } catch (JSONException e) {
        }
        return jSONObject;
    }

    /**
     * Needs mEventId, mStartTime and mDuration; mParams is optional. Any missing field or parse
     * error returns null instead of throwing.
     */
    public static SingleEvent jsonToEvent(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        try {
            Map<String, String> params = jsonToParams(jSONObject.optJSONObject("mParams"));
            return new SingleEvent(jSONObject.getString("mEventId"), jSONObject.getString("mStartTime"), jSONObject.getString("mDuration"), params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a record even when mId or mData is missing or unreadable, leaving those fields null;
     * distinctEvents later drops a null key and reportDelayEvents skips a null event.
     */
    private static MonitorRecord jsonToRecord(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        MonitorRecord monitorRecord = new MonitorRecord();
        try {
            monitorRecord.key = jSONObject.getString("mId");
            monitorRecord.event = jsonToEvent(jSONObject.getJSONObject("mData"));
        } catch (JSONException e) {
        }
        return monitorRecord;
    }

    /**
     * Null for a null or empty array; elements that are not objects are skipped, so the result may
     * be empty.
     */
    public static List<MonitorRecord> jsonToRecords(JSONArray jSONArray) {
        if (jSONArray == null || jSONArray.length() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        int length = jSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObject = null;
            try {
                jSONObject = jSONArray.getJSONObject(i);
            } catch (JSONException e) {
            }
            if (jSONObject != null) {
                MonitorRecord jsonToRecord = jsonToRecord(jSONObject);
                if (jsonToRecord != null) {
                    arrayList.add(jsonToRecord);
                }
            }
        }
        return arrayList;
    }

    /**
     * Every value is read as a string and empty ones are dropped, e.g. {"a":"1","b":""} becomes
     * {a=1}.
     */
    public static Map<String, String> jsonToParams(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String string;
            String obj = keys.next().toString();
            try {
                string = jSONObject.getString(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                string = null;
            }
            if (!TextUtils.isEmpty(string) && obj != null) {
                hashMap.put(obj, string);
            }
        }
        return hashMap;
    }

    /**
     * Keys whose value is not an array or yields no records are left out, so the map may be empty.
     */
    public static Map<String, List<MonitorRecord>> jsonToRecordMap(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String obj = keys.next().toString();
            JSONArray jSONArray = null;
            try {
                jSONArray = jSONObject.getJSONArray(obj);
            } catch (JSONException e) {
            }
            List<MonitorRecord> jsonToRecords = jsonToRecords(jSONArray);
            if (!(jsonToRecords == null || jsonToRecords.isEmpty())) {
                hashMap.put(obj, jsonToRecords);
            }
        }
        return hashMap;
    }

    /**
     * Null for a null or empty list; null records are skipped.
     */
    public static JSONArray recordsToJson(List<MonitorRecord> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray jSONArray = new JSONArray();
        for (MonitorRecord json : list) {
            JSONObject json2 = toJson(json);
            if (json2 != null) {
                jSONArray.put(json2);
            }
        }
        return jSONArray;
    }

    public static boolean reachedThreshold(int i) {
        return i >= threshold;
    }

    /**
     * Skips null keys and empty lists, so a map of only those becomes an empty JSON object, which
     * saveRecords still writes.
     */
    public static JSONObject mapToJson(Map<String, List<MonitorRecord>> map) {
        if (map == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry entry : map.entrySet()) {
            String str = (String) entry.getKey();
            List list = (List) entry.getValue();
            if (!(str == null || list == null || list.size() == 0)) {
                JSONArray recordsToJson = recordsToJson(list);
                if (!(recordsToJson == null || recordsToJson.length() == 0)) {
                    try {
                        jSONObject.put(str, recordsToJson);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return jSONObject;
    }

    /**
     * mParams is written only for non-null params; jsonToEvent then reads a missing mParams as
     * null params.
     */
    public static JSONObject eventToJson(SingleEvent singleEvent) {
        if (singleEvent == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mEventId", singleEvent.getEventId());
            jSONObject.put("mDuration", singleEvent.getDuration());
            jSONObject.put("mStartTime", singleEvent.getStartTime());
            if (singleEvent.getParams() != null) {
                jSONObject.put("mParams", new JSONObject(singleEvent.getParams()));
            }
        } catch (JSONException e) {
        }
        return jSONObject;
    }

    public void removeKey(String str) {
        synchronized (this.lock) {
            if (str != null) {
                if (!str.isEmpty()) {
                    MonitorLogStore.getInstance().remove(str);
                }
            }
        }
    }

    /**
     * Returns null when the preferences are unavailable or empty. Keys containing today's yyyyMMdd
     * are skipped so the current day's entry keeps collecting, and keys whose value parses to
     * nothing are left out.
     */
    public Map<String, Map<String, List<MonitorRecord>>> loadAll() {
        SharedPreferences preferences = MonitorLogStore.getInstance().getPreferences();
        if (preferences == null) {
            return null;
        }
        synchronized (this.lock) {
            Map all = preferences.getAll();
            if (all == null || all.size() == 0) {
                return null;
            }
            Set keySet = all.keySet();
            if (keySet.size() == 0) {
                return null;
            }
            Map hashMap = new HashMap();
            String format = DateUtils2.format("yyyyMMdd");
            Iterator it = keySet.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str != null && !str.contains(format)) {
                    Map loadRecords = loadRecords(str);
                    if (!(loadRecords == null || loadRecords.size() == 0)) {
                        hashMap.put(str, loadRecords);
                    }
                }
            }
            return hashMap;
        }
    }

    /**
     * A read failure is logged and treated like a missing value; malformed JSON gives null through
     * jsonToRecordMap.
     */
    public Map<String, List<MonitorRecord>> loadRecords(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String str2 = "";
        try {
            str2 = MonitorLogStore.getInstance().getString(str, null);
        } catch (Exception e) {
            Logger2.error("MonitorStore", e);
        }
        if (TextUtils.isEmpty(str2)) {
            return null;
        }
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(str2);
        } catch (JSONException e2) {
            e2.printStackTrace();
            jSONObject = null;
        }
        return jsonToRecordMap(jSONObject);
    }

    /**
     * Replaces the whole entry for key str; a null or empty map or key writes nothing.
     */
    public void saveRecords(String str, Map<String, List<MonitorRecord>> map) {
        if (map != null && map.size() != 0 && !TextUtils.isEmpty(str)) {
            JSONObject mapToJson = mapToJson(map);
            if (mapToJson != null) {
                MonitorLogStore.getInstance().putString(str, mapToJson.toString());
            }
        }
    }
}
