/*
 * Holds the process records of one long link in order (connect, retry, online steps). It
 * serializes them, finds the latest end time and sums online time. finishUnfinished closes the
 * trailing open records, and AlveTec calls it from newest to oldest link.
 */
package netmonitor2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.AppLogger;
import report.monitor.Recordable;

/**
 * 一次长连接实例，按顺序保存其下的各个过程记录。
 */
public class LongLinkRecord {

    /**
     * Both addRecord and appendRecord drop nulls, so the entries are non-null. getTotalDuration
     * depends on this because it does no null check.
     */
    private List<ProcessRecord> records;

    public LongLinkRecord() {
        records = new CopyOnWriteArrayList<>();
    }

    public void addRecord(ProcessRecord record) {
        if (record != null) {
            records.add(record);
        }
    }

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        try {
            for (ProcessRecord pr : records) {
                // toJsonAlways is used, so unfinished records are included with pStop 0 instead of
                // being dropped as toJson would do.
                JSONObject object = pr.toJsonAlways();
                if (object != null)
                    array.put(object);
            }
        } catch (Exception e) {
            AppLogger.logError("generate LongLinkRecord error, " + e.getMessage());
        }
        return array;
    }

    public ProcessRecord getLastRecord() {
        // Returns null when empty.
        if (records.size() > 0) {
            return records.get(records.size() - 1);
        }
        return null;
    }

    public long getLastEndTime() {
        if (records == null || records.size() <= 0) {
            return 0;
        }
        // Scans backwards for the newest record with a positive stop time, skipping open ones.
        // Example: stop times [100, 0] give 100. If none has stopped, the result is 0.
        for (int i = records.size() - 1; i >= 0; i--) {
            ProcessRecord pr = records.get(i);
            if (pr != null && pr.getStopTime() > 0) {
                return pr.getStopTime();
            }
        }
        return 0;
    }

    public List<Recordable> getRecordList() {
        List<Recordable> list = new ArrayList<>();
        if (records != null && records.size() > 0) {
            // Returns a new list, so the caller cannot change this record through it.
            list.addAll(records);
        }
        return list;
    }

    public synchronized long getTotalDuration() {
        if (records == null) {
            return 0;
        }
        long total = 0;
        for (ProcessRecord record : records) {
            // Only OnlineRecord returns a nonzero online time. Example: connect 2000 ms and online
            // 60000 ms give 60000.
            total += record.getOnlineTime();
        }
        return total;
    }

    public void appendTo(StringBuilder sb) {
        if (sb == null || records == null || records.size() <= 0) {
            return;
        }
        for (ProcessRecord record : records) {
            if (record != null) {
                sb.append("-----------------------");
                sb.append("\n");
                record.appendDetails(sb);
            }
        }
    }

    public void appendRecord(ProcessRecord record) {
        if (record != null) {
            // Same behaviour as addRecord.
            records.add(record);
        }
    }

    /**
     * 从后往前结束所有未结束的记录，遇到已结束的记录即停止。
     */
    public boolean finishUnfinished(long stopTime, int errorCode) {
        boolean flag = false;
        // Stops at the first finished record from the end. Example: [done, open, open] closes both
        // open records and returns true. [open, done] returns false at once and leaves the first
        // record open.
        for (int i = records.size() - 1; i >= 0; i--) {
            ProcessRecord pr = records.get(i);
            if (pr != null && !pr.isFinished()) {
                pr.finish(stopTime, errorCode);
                flag = true;
            } else {
                break;
            }
        }
        return flag;
    }
}
