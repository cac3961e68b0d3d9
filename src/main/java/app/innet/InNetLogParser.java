/*
 * Turns the JSON text kept by AppInNetReporter back into an InNetLogItem, rebuilding the map of
 * error code records keyed by code.
 */
package app.innet;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.AppLogger;
import app.util2.JsonUtil;

public class InNetLogParser {
    public ErrorCodeRecord parseRecord(JSONObject obj) {
        if (obj == null) return null;
        ErrorCodeRecord record = new ErrorCodeRecord();
        // Values are read through JsonUtil, so what a missing key turns into is up to that helper.
        record.setErrCode(JsonUtil.getString("err_code", obj));
        record.setTime(JsonUtil.getLong("time", obj));
        record.setNum(JsonUtil.getInt("num", obj));
        return record;
    }

    public InNetLogItem parseItem(String jsonStr) {
        // Null or empty text gives null, which callers treat as no stored record.
        if (TextUtils.isEmpty(jsonStr)) {
            AppLogger.debug("InNetLogParser", "jsonStr is empty");
            return null;
        }
        InNetLogItem data = new InNetLogItem();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            data.setOnLine(JsonUtil.getBoolean("hasOnLine", obj));
            JSONArray array = JsonUtil.getJSONArray("errorCodeRecords", obj);
            if (array != null) {
                HashMap<String, ErrorCodeRecord> records = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    ErrorCodeRecord record = parseRecord(array.getJSONObject(i));
                    if (record != null) {
                        // If two entries share a code, the later one wins.
                        records.put(record.getErrCode(), record);
                    }
                }
                // The map is attached only after the whole array has been read; a failure partway
                // through leaves the item with no records.
                data.setRecords(records);
            }
        } catch (Exception e) {
            AppLogger.error("InNetLogParser", "parserNetLogItem fail" + e);
        }
        // Non-empty text that fails to parse still gives an item, with whatever was set before the
        // failure.
        return data;
    }

}
