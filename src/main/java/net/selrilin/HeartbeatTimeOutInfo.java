/*
 * Records one scheduled heartbeat run: the expected and actual execution times, a schedule result
 * code, a strategy number, whether a handler thread was used, and a timestamp. toJson writes these
 * under the short keys rsi, rri, scr, hs, ush and time, which are the same keys
 * HeartbeatTimeOutParser reads back. The boolean helpers test the result and strategy codes
 * against 1 and 2.
 */
package net.selrilin;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DateUtils2;
import app.util2.AppLogger;

/**
 * HBTimeOutInfo，心跳定时超时信息。
 */

public class HeartbeatTimeOutInfo {
    private long expectExecuteTime;
    private long realExecuteTime;
    /**
     * 定时执行时成功与否
     */
    private int scheduleResult;

    /**
     * 心跳策略编号
     */
    private int heartbeatStrategy;

    private boolean useHandlerThread;
    private long time;

    public HeartbeatTimeOutInfo(long rsi, long rri, int scheduleResult, int strategyId,
                                boolean useHandlerThread, long time) {
        // rsi is stored as the expected execution time and rri as the real one, matching the keys
        // toJson writes.
        this.expectExecuteTime = rsi;
        this.realExecuteTime = rri;
        this.scheduleResult = scheduleResult;
        this.heartbeatStrategy = strategyId;
        this.useHandlerThread = useHandlerThread;
        this.time = time;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rsi", getExpectExecuteTime());
            jsonObject.put("rri", getRealExecuteTime());
            jsonObject.put("scr", getScheduleResult());
            jsonObject.put("hs", getHeartbeatStrategy());
            jsonObject.put("ush", isUseHandlerThread());
            jsonObject.put("time", getTime());
        } catch (JSONException e) {
            AppLogger.error("HbTimeOutInfo", "generateReportJsonObject: " + e);
            // On a JSON error the method returns null rather than a partly filled object, so
            // callers have to check for null.
            jsonObject = null;
        }
        return jsonObject;
    }

    public long getExpectExecuteTime() {
        return expectExecuteTime;
    }

    public int getHeartbeatStrategy() {
        return heartbeatStrategy;
    }

    public long getRealExecuteTime() {
        return realExecuteTime;
    }

    public int getScheduleResult() {
        return scheduleResult;
    }

    public long getTime() {
        return time;
    }

    /**
     * Result code 1 counts as success and 2 as timeout; any other code is neither.
     */
    public boolean isScheduleSuccess() {
        return scheduleResult == 1;
    }

    /**
     * Only strategy numbers 1 and 2 have checks; any other number makes both return false.
     */
    public boolean isStrategyOne() {
        return heartbeatStrategy == 1;
    }

    public boolean isScheduleTimeout() {
        return scheduleResult == 2;
    }

    public boolean isStrategyTwo() {
        return heartbeatStrategy == 2;
    }

    public boolean isUseHandlerThread() {
        return useHandlerThread;
    }

    @Override
    public String toString() {
        // Only time is formatted as a date; the expected and real execution times print as raw
        // numbers.
        return "HbTimeOutInfo{"
                + "mExpectExecuteTime="
                + expectExecuteTime
                + ", "
                + "mRealExecuteTime="
                + realExecuteTime
                + ", "
                + "mScheduleResult="
                + scheduleResult
                + ", "
                + "mHeartbeatStrategy="
                + heartbeatStrategy
                + ", "
                + "mUseHandlerThread="
                + useHandlerThread
                + ", "
                + "time="
                + DateUtils2.formatTimestamp(time)
                + "}";
    }
}
