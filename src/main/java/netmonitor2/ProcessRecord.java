/*
 * Base for the connect, retry and online steps of a long link. It holds a type code, a process id,
 * start and stop times (0 means unset) and an error code that defaults to -1000. toJson emits only
 * finished records and toJsonAlways emits any record. Subclasses add fields through the extra-JSON
 * and appendExtra hooks, and finish closes a record with a stop time and code.
 */
package netmonitor2;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DateUtils2;
import app.util2.AppLogger;
import report.monitor.Recordable;

public abstract class ProcessRecord implements Recordable {
    /**
     * 类型
     */
    private int type;

    /**
     * These codes are serialized as "pt".
     */
    public static final int TYPE_CONNECT = 1;
    public static final int TYPE_RETRY = 2;
    public static final int TYPE_ONLINE = 3;

    /**
     * 开始与结束时间
     */
    private long startTime, stopTime;

    /**
     * 结束时错误码
     */
    private int errorCode = -1000;

    /**
     * Serialized as "processId" and printed in the details header. Nothing here checks that it is
     * unique.
     */
    private int processId;

    protected ProcessRecord(int type, int processId) {
        this.type = type;
        this.processId = processId;
    }

    @Override
    public JSONObject toJson() {
        // Returns null unless both times are set, so open records are left out of this form.
        if (getStartTime() == 0 || getStopTime() == 0) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pStart", getStartTime());
            object.put("pStop", getStopTime());
            object.put("pt", getType());
            object.put("pe", getErrorCode());
            object.put("processId", processId);
            // The checked hook is used here and the other hook in toJsonAlways.
            putExtraJsonChecked(object);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    /**
     * 不管有没有开始结束时间，什么错误码，都组装成一个Json返回。
     */
    public JSONObject toJsonAlways() {
        JSONObject object = new JSONObject();
        try {
            object.put("pStart", getStartTime());
            object.put("pStop", getStopTime());
            object.put("pt", getType());
            object.put("pe", getErrorCode());
            object.put("processId", processId);
            putExtraJson(object);
        } catch (JSONException e) {
            // The error is logged, and the partly filled object is returned instead of null.
            AppLogger.logError("generate ProcessRecord jsonObject err, " + e.getMessage());
        }
        return object;
    }

    protected abstract void putExtraJson(JSONObject jsonObject);

    protected abstract void putExtraJsonChecked(JSONObject jsonObject);

    public int getErrorCode() {
        return errorCode;
    }

    public synchronized long getOnlineTime() {
        // Base records count no online time. OnlineRecord overrides this.
        return 0;
    }

    public long getDuration() {
        // Example: start 1000 and stop 1500 give 500. An unset time or a stop before the start
        // gives 0.
        if (startTime == 0 || stopTime == 0) {
            return 0;
        }
        if (stopTime < startTime) {
            return 0;
        }
        return stopTime - startTime;
    }

    protected abstract String getTypeName();

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public boolean isFinished() {
        // A stop time of 0 means the record is still open.
        return getStopTime() != 0;
    }

    public void appendDetails(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        sb.append("ProcessRecord-");
        sb.append(processId);
        sb.append(" :");
        sb.append("\n");
        sb.append("开始时间: ");
        sb.append(DateUtils2.formatTime(getStartTime()));
        sb.append("\n");
        sb.append("结束时间: ");
        sb.append(DateUtils2.formatTime(getStopTime()));
        sb.append("\n");
        sb.append("类型: ");
        sb.append(getTypeName());
        sb.append("\n");
        // The subclass's lines go between the type and the error code.
        appendExtra(sb);
        sb.append("错误码: ");
        sb.append(getErrorCode());
        sb.append("\n");
    }

    protected abstract void appendExtra(StringBuilder stringBuilder);

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Protected, and set only from subclass constructors.
     */
    protected void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void finish(long stopTime, int errorCode) {
        // Overwrites any existing stop time and code. LongLinkRecord.finishUnfinished calls it
        // only for open records.
        setStopTime(stopTime);
        setErrorCode(errorCode);
    }
}
