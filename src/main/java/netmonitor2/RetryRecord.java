/*
 * A process record of the retry type that carries a consecutive retry count and an expected
 * interval. The actual interval is the time from start to stop. The JSON forms add "times" (as
 * text), "rsi" and, once both times are set, "rri". The text details print all three.
 */
package netmonitor2;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DateUtils2;
import app.util2.AppLogger;

/**
 * 一次重试周期
 */
public class RetryRecord extends ProcessRecord {

    /**
     * 连续重试次数
     */
    private int retryTimes;
    /**
     * 预期重试间隔
     */
    private long expectedInterval;


    /**
     * Starts open, with stopTime 0.
     */
    public RetryRecord(int processId, int retryTimes, long startTime, long expectedInterval) {
        super(ProcessRecord.TYPE_RETRY, processId);
        super.setStartTime(startTime);
        this.retryTimes = retryTimes;
        this.expectedInterval = expectedInterval;
    }

    public RetryRecord(int processId, int retryTimes, long startTime, long stopTime, int errorCode, long expectedInterval) {
        this(processId, retryTimes, startTime, expectedInterval);
        super.setStopTime(stopTime);
        super.setErrorCode(errorCode);
    }

    @Override
    protected void putExtraJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // The retry count is written as a string and the expected interval as a number.
            jsonObject.put("times", String.valueOf(retryTimes));
            jsonObject.put("rsi", expectedInterval);
            // "rri" appears only when both times are nonzero. It can still be 0 when the stop
            // precedes the start.
            if (getStartTime() != 0 && getStopTime() != 0)
                jsonObject.put("rri", getActualInterval());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void putExtraJsonChecked(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // Same fields as putExtraJson, but errors are logged instead of printed.
            jsonObject.put("times", String.valueOf(retryTimes));
            jsonObject.put("rsi", expectedInterval);
            if (getStartTime() != 0 && getStopTime() != 0)
                jsonObject.put("rri", getActualInterval());
        } catch (JSONException e) {
            AppLogger.logException("RetryRecord", e);
        }
    }

    public long getActualInterval() {
        // Example: start 10000 and stop 15000 give 5000. An unset time or a stop before the start
        // gives 0.
        if (getStartTime() == 0 || getStopTime() == 0 || getStopTime() < getStartTime()) {
            return 0;
        }
        return getStopTime() - getStartTime();
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public long getExpectedInterval() {
        return expectedInterval;
    }

    @Override
    public String getTypeName() {
        return "重试";
    }

    @Override
    protected void appendExtra(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        sb.append("连续重试次数：");
        sb.append(String.valueOf(retryTimes));
        sb.append("\n");
        sb.append("预期重试间隔：");
        sb.append(DateUtils2.formatDuration(getExpectedInterval()));
        sb.append("\n");
        sb.append("实际重试间隔：");
        // While the record is open this prints a formatted zero duration.
        sb.append(DateUtils2.formatDuration(getActualInterval()));
        sb.append("\n");
    }
}
