/*
 * Turns a JSON text into a NetMonitorItem. parseNetMonitor reads the top-level totals and passes
 * each object in the nRec list to parseAlveTec. parseAlveTec reads its llRec list as an array of
 * arrays and hands each inner array to parseLongLinkRecords, which maps each entry to a
 * ConnectRecord, RetryRecord or OnlineRecord by its pt value. Nested lists are read as text and
 * reparsed, and an entry that yields null is dropped rather than failing the result. JSONException
 * from any level propagates up to the single catch in parseNetMonitor.
 */
package app.monitor.parse;

import android.text.TextUtils;

import netmonitor2.ConnectRecord;
import netmonitor2.LongLinkRecord;
import netmonitor2.NetMonitorItem;
import netmonitor2.AlveTec;
import netmonitor2.OnlineRecord;
import netmonitor2.ProcessRecord;
import netmonitor2.RetryRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class NetMonitorParser {

    /**
     * Builds one LongLinkRecord from an array of process entries. A null or empty array gives
     * null, which parseAlveTec skips instead of adding an empty record.
     */
    private LongLinkRecord parseLongLinkRecords(JSONArray array) throws JSONException {
        if (array == null || array.length() <= 0) {
            Logger2.error("parse longLink record error : array is null");
            return null;
        }

        LongLinkRecord records = new LongLinkRecord();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            // Missing fields fall back to defaults: pt 0, pe -1000 and processId -1. A pt of 0
            // matches no case below, so that entry is dropped.
            int pt = jsonObject.optInt("pt", 0);
            long startTime = jsonObject.optLong("pStart", 0L);
            long endTime = jsonObject.optLong("pStop", 0L);
            int errCode = jsonObject.optInt("pe", -1000);
            int processId = jsonObject.optInt("processId", -1);

            ProcessRecord record = null;
            // Only pt 1, 2 and 3 produce a record; an entry with pt 4, for example, leaves record
            // null and is not appended. Case 1 also reads netType, defaulting to "unknown", and
            // case 2 also reads rsi and times.
            switch (pt) {
                case 1:
                    String network = jsonObject.optString("netType", "unknown");
                    record = new ConnectRecord(processId, startTime, endTime, errCode, network);
                    break;
                case 2:
                    long retryStartTime = jsonObject.optLong("rsi", 0L);
                    int retryTimes = jsonObject.optInt("times", 0);
                    record = new RetryRecord(processId, retryTimes, startTime, endTime, errCode, retryStartTime);
                    break;
                case 3:
                    record = new OnlineRecord(processId, startTime, endTime, errCode);
                    break;
                default:
                    break;
            }
            if (record != null) {
                records.appendRecord(record);
            }
        }
        return records;
    }

    /**
     * llRec is read as a string and reparsed with new JSONArray, so each of its elements must
     * itself be an array. Otherwise getJSONArray throws, which aborts the whole parse in
     * parseNetMonitor.
     */
    private AlveTec parseAlveTec(JSONObject object) throws JSONException {
        if (object == null) {
            Logger2.error("parse net record error : object is null");
            return null;
        }

        long startNetTime = object.optLong("startNt", 0L);
        long stopNetTime = object.optLong("stopNt", 0L);
        int deviceState = object.optInt("deviceState", 0);
        String linkRecords = object.optString("llRec", "");

        AlveTec record = new AlveTec(startNetTime, stopNetTime, deviceState);
        // When llRec is missing or empty, setLongLinkRecords is never called, so the record holds
        // no long-link list at all.
        if (!TextUtils.isEmpty(linkRecords)) {
            List<LongLinkRecord> longLinkRecordList = new ArrayList<LongLinkRecord>();
            JSONArray linkArray = new JSONArray(linkRecords);
            for (int i = 0; i < linkArray.length(); i++) {
                JSONArray linkRecs = linkArray.getJSONArray(i);
                LongLinkRecord longLinkRecord = parseLongLinkRecords(linkRecs);
                if (longLinkRecord != null) {
                    longLinkRecordList.add(longLinkRecord);
                }
            }
            record.setLongLinkRecords(longLinkRecordList);
        }
        return record;
    }

    /**
     * Returns null for an empty input, or when JSON parsing fails before the item is built.
     */
    public NetMonitorItem parseNetMonitor(String str) {
        if (TextUtils.isEmpty(str)) {
            Logger2.error("parse net monitor item error : str is null");
            return null;
        }

        // Declared outside the try so that an exception raised while parsing nRec still returns
        // the item, with its top-level fields set but without net records.
        NetMonitorItem netMonitorItem = null;
        try {
            JSONObject object = new JSONObject(str);
            String date = object.optString("date", "");
            long netDuration = object.optLong("nt", 0L);
            long linkDuration = object.optLong("llt", 0L);
            long fakeOnlineTime = object.optLong("fakeOnlineTime", 0L);
            long clockAlimentTime = object.optLong("clockAlimentTime", 0L);

            netMonitorItem = new NetMonitorItem(date, netDuration, linkDuration, fakeOnlineTime, clockAlimentTime);
            String netRecords = object.optString("nRec", "");
            if (!TextUtils.isEmpty(netRecords)) {
                List<AlveTec> records = new ArrayList<AlveTec>();
                JSONArray array = new JSONArray(netRecords);
                for (int i = 0; i < array.length(); i++) {
                    // Each nRec element must be an object; getJSONObject throws for anything else,
                    // and that exception lands in the catch below.
                    JSONObject record = array.getJSONObject(i);
                    AlveTec alveTec = parseAlveTec(record);
                    if (alveTec != null) {
                        records.add(alveTec);
                    }
                }
                netMonitorItem.setNetRecords(records);
            }
        } catch (Exception e) {
            Logger2.error("parse alveTec error, " + e.getMessage());
        }
        return netMonitorItem;
    }
}
