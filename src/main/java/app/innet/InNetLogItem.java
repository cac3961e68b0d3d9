/*
 * Holds one day's error code records, keyed by code, together with an online flag. It serialises
 * to the JSON shape that InNetLogParser reads back: hasOnLine plus an errorCodeRecords array.
 * getReasonList produces the array alone for the report.
 */
package app.innet;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.AppLogger;
import app.util2.CollectionUtils;

public class InNetLogItem {
    /**
     * Null until the first addRecord or setRecords call.
     */
    private HashMap<String, ErrorCodeRecord> records;
    private boolean hasOnLine;

    public InNetLogItem() {
    }

    public ErrorCodeRecord getRecord(String errCode) {
        return records != null ? records.get(errCode) : null;
    }

    public String getReasonList() {
        // An empty or unset map gives an empty string, not an empty JSON array.
        if (CollectionUtils.isEmpty(records)) {
            return "";
        }
        JSONArray array = new JSONArray();
        // The order follows the HashMap, so array order is not fixed.
        for (ErrorCodeRecord record : records.values()) {
            if (record != null) {
                array.put(record.toJson());
            }
        }
        return array.toString();
    }

    public boolean isOnLine() {
        return hasOnLine;
    }

    public void addRecord(ErrorCodeRecord record) {
        if (records == null) {
            records = new HashMap<>();
        }
        // A record with a code already present replaces the earlier one.
        records.put(record.getErrCode(), record);
    }

    public void setRecords(HashMap<String, ErrorCodeRecord> records) {
        this.records = records;
    }

    public void setOnLine(boolean hasOnLine) {
        this.hasOnLine = hasOnLine;
    }

    public String toJsonStr() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hasOnLine", hasOnLine);
            JSONArray array = new JSONArray();
            for (ErrorCodeRecord record : records.values()) {
                if (record != null) {
                    array.put(record.toJson());
                }
            }
            obj.put("errorCodeRecords", array);
        } catch (Exception e) {
            AppLogger.error("InNetLogItem", "toJsonStr" + e);
        }
        return obj.toString();
    }
}
