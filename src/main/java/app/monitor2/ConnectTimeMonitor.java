/*
 * Reports how long one successful connection took. An "sT" map records the start time and ip, and
 * an "eT" map records the end time and calls reportDuration, which reports end minus start when
 * that value is in range. State 1 clears the start, which abandons a measurement in progress.
 */
package app.monitor2;

import android.content.Context;

import java.util.Map;

import app.monitor.MonitorIndex;
import app.monitor.MonitorUtils;
import app.util2.Logger2;

/**
 * 单次连接成功耗时
 */
public class ConnectTimeMonitor extends BaseMonitor implements MonitorCallback {
    private String ip;
    private long startTime;
    private long endTime;
    private long duration;

    public ConnectTimeMonitor(Context context) {
        super(context);
    }

    @Override
    public void onState(int state) {
        if (1 == state) {
            startTime = 0;
        }
    }

    private void handleStartTime(Map<String, String> params) {
        String starTimeString = MonitorUtils.getParam("sT", params, "0");
        try {
            this.startTime = Long.parseLong(starTimeString);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return;
        }
        this.ip = MonitorUtils.getParam("ip", params, "");
    }


    /**
     * If parsing fails, the previous endTime is kept and nothing is reported.
     */
    private void handleEndTime(Map<String, String> params) {
        String endTimeString = MonitorUtils.getParam("eT", params, "0");
        try {
            this.endTime = Long.parseLong(endTimeString);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return;
        }
        reportDuration();
    }

    @Override
    public void onParams(Map<String, String> params) {
        // Only one key is handled per call: sT takes priority over eT.
        if (params.containsKey("sT")) {
            handleStartTime(params);
            return;
        }
        if (params.containsKey("eT")) {
            handleEndTime(params);
            return;
        }
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        // Cancels the report when offline; otherwise it sends the duration computed by the latest
        // reportDuration.
        if ("noNet".equals(params.get("nt_type"))) {
            return null;
        }
        params.put("ip", ip);
        params.put("duration", String.valueOf(duration));
        params.put("pos", MonitorIndex.getInstance().getAddress());
        return params;
    }

    @Override
    public String buildKey(Map<String, String> params) {
        return MonitorUtils.joinKeys(params.get("ip"), params.get("nt_type"));
    }

    @Override
    public String getEventId() {
        return "00001|050";
    }

    public void reportDuration() {
        // Requires a recorded start and an end after it. Both are reset before the timeout check,
        // so an over-limit sample is only logged and the next measurement needs a fresh sT and eT.
        // For example, sT=1000 and eT=3500 give 2500, which is reported if it is at most
        // getTimeoutMs().
        if ((startTime > 0) && (endTime > startTime)) {
            duration = endTime - startTime;
            this.startTime = 0;
            this.endTime = 0;
            if (duration > getTimeoutMs()) {
                Logger2.i(context, "连接时长=" + duration);
                return;
            }
            report();
        }
    }
}
