/*
 * Models one network-up period: a start time, a stop time and an error code, plus the long-link
 * records opened during it, in order. A stop time of 0 means the period is still open. finish and
 * closeFromLastRecord close it, and finish also closes trailing open work inside the newest
 * long-link records. getDuration and getTotalLongLinkTime feed the per-day totals, and
 * toJsonWithRecords nests each long-link record's JSON.
 */
package netmonitor2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DateUtils2;
import app.util2.CollectionUtils;
import app.util2.AppLogger;
import report.monitor.Recordable;

/**
 * 一次联网周期
 */
public class AlveTec implements Recordable {

    /**
     * Milliseconds when the no-arg constructor is used. 0 means unset, and a stopTime of 0 is what
     * isFinished, finish and closeFromLastRecord treat as still open.
     */
    private long startTime, stopTime;

    /**
     * Written to JSON under "deviceState" and printed as the disconnect reason by appendTo. It
     * stays 0 unless given to the constructor or setErrorCode.
     */
    private int errorCode;

    /**
     * Kept in insertion order. The last element is the current long link for
     * getLastLongLinkRecord, closeFromLastRecord and finish. The default copy-on-write list lets
     * loops run while records are being added without a ConcurrentModificationException.
     */
    private List<LongLinkRecord> longLinkRecords;

    public AlveTec() {
        // Opens a period at the current time with stopTime 0, so it counts as unfinished.
        this(System.currentTimeMillis(), 0);
    }

    public AlveTec(long startTime, long stopTime) {
        longLinkRecords = new CopyOnWriteArrayList<>();
        setStartTime(startTime);
        setStopTime(stopTime);
    }

    public AlveTec(long startTime, long stopTime, int errorCode) {
        this(startTime, stopTime);
        this.errorCode = errorCode;
    }

    public void addLongLinkRecord(LongLinkRecord record) {
        // Nulls are not filtered here. The loops that read the list skip null entries.
        longLinkRecords.add(record);
    }

    @Override
    public JSONObject toJson() {
        // Writes only the period's own fields, without its long-link records. On a JSONException
        // it returns null.
        JSONObject object = new JSONObject();
        try {
            object.put("startNt", getStartTime());
            object.put("stopNt", getStopTime());
            object.put("deviceState", getErrorCode());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    public JSONObject toJsonWithRecords() {
        JSONObject object = new JSONObject();
        try {

            object.put("startNt", getStartTime());
            object.put("stopNt", getStopTime());
            object.put("deviceState", getErrorCode());

            // Each long-link record becomes an inner array of its process-record objects. For two
            // records the result has the shape [[{...}],[{...},{...}]].
            JSONArray llRecAry = new JSONArray();
            if (longLinkRecords != null) {
                for (LongLinkRecord ll : longLinkRecords) {
                    if (ll != null) {
                        llRecAry.put(ll.toJsonArray());
                    }
                }
                // The array goes in as its text form, so "llRec" is a string that consumers must
                // parse a second time.
                object.put("llRec", llRecAry.toString());
            } else {
                object.put("llRec", "");
            }
        } catch (Exception e) {
            // Any failure is logged and the partly filled object is still returned, never null.
            AppLogger.logError("generate AlveTec error, " + e.getMessage());
        }
        return object;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public LongLinkRecord getLastLongLinkRecord() {
        if (CollectionUtils.isEmpty(longLinkRecords)) {
            return null;
        }
        return longLinkRecords.get(longLinkRecords.size() - 1);
    }

    public List<Recordable> getRecordList() {
        // Flattens the process records of every non-null long-link record, in order, into a new
        // list. Changing that list leaves this period unchanged.
        List<Recordable> records = new ArrayList<>();
        if (longLinkRecords != null) {
            for (LongLinkRecord llr : longLinkRecords) {
                if (llr != null) {
                    records.addAll(llr.getRecordList());
                }
            }
        }
        return records;
    }

    public List<LongLinkRecord> getLongLinkRecords() {
        return longLinkRecords;
    }

    /**
     * 当记录未被标记结束，并且有下属记录时，以下属记录的最后时间，来标记
     */
    public Recordable closeFromLastRecord() {
        // An already closed period keeps its stop time.
        if (getStopTime() != 0) {
            return this;
        }
        if (longLinkRecords != null && longLinkRecords.size() > 0) {
            LongLinkRecord lastLlr = longLinkRecords.get(longLinkRecords.size() - 1);
            if (lastLlr != null) {
                long lastEndTime = lastLlr.getLastEndTime();
                // If the last long-link record has no process record with a positive stop time,
                // the period stays open. Example: process stop times [100, 250, 0] give 250, so
                // stopTime becomes 250.
                if (lastEndTime != 0) {
                    setStopTime(lastEndTime);
                }
            }
        }
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getDuration() {
        // Both times must be set and stop must not precede start, otherwise 0. Example: start
        // 1000, stop 4000 gives 3000.
        if (startTime == 0 || stopTime == 0) {
            return 0;
        }
        if (stopTime < startTime) {
            return 0;
        }
        return stopTime - startTime;
    }

    public long getTotalLongLinkTime() {
        if (longLinkRecords == null) {
            return 0;
        }
        long total = 0;
        // Sums only online time. ProcessRecord.getOnlineTime returns 0 for connect and retry
        // records, so only OnlineRecord durations count.
        for (LongLinkRecord record : longLinkRecords) {
            if (record != null) {
                total += record.getTotalDuration();
            }
        }
        return total;
    }

    public boolean isFinished() {
        return stopTime != 0;
    }

    public void appendTo(StringBuilder builder) {
        if (builder == null) {
            return;
        }
        builder.append("联网时间：");
        builder.append(DateUtils2.formatTime(getStartTime()));
        builder.append("\n");
        builder.append("断网时间：");
        builder.append(DateUtils2.formatTime(getStopTime()));
        builder.append("\n");
        builder.append("断网原因：");
        builder.append(errorCode);
        builder.append("\n");
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLongLinkRecords(List<LongLinkRecord> longLinkRecords) {
        // The given list is used as is, so later addLongLinkRecord calls add to the caller's list.
        this.longLinkRecords = longLinkRecords;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * 标记当前记录已结束，并从后往前将下属未标记结束的record都标记结束。
     */
    public boolean finish(long snapshotTime, int reason) {
        // flag becomes true if this period or any process record was closed by this call.
        boolean flag = false;
        if (!isFinished()) {
            setStopTime(snapshotTime);
            flag = true;
        }
        if (longLinkRecords != null && longLinkRecords.size() > 0) {
            // Walks from the newest long-link record backwards and stops at the first one that had
            // nothing open, treating older ones as already closed. Example: with A, B, C, where C
            // closes something and B closes nothing, A is never visited. reason goes only to the
            // process records, and this period's errorCode is unchanged.
            for (int i = longLinkRecords.size() - 1; i >= 0; i--) {
                LongLinkRecord llr = longLinkRecords.get(i);
                if (llr != null) {
                    //如果当前LongLinkRecord标记结束了，就继续遍历前一个LongLinkRecord
                    if (llr.finishUnfinished(snapshotTime, reason)) {
                        flag = true;
                    } else { //当前LongLinkRecord不需要标记结束，就立即跳出遍历。
                        break;
                    }
                }
            }
        }
        return flag;
    }
}
