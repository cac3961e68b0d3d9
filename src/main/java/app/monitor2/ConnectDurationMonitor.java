/*
 * Measures one connection attempt, from a start timestamp to the error code that ends it. The
 * values arrive in separate callbacks: an "sT" map sets the start time and current interval, an
 * "ip" map sets the address, and an "error_code" map computes the duration against
 * SystemClock.elapsedRealtime() and reports it. For that duration to be meaningful, the "sT" value
 * must come from the elapsed-realtime clock.
 */
package app.monitor2;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;

import app.monitor.MonitorIndex;
import app.monitor.MonitorUtils;

/**
 * 单次连接耗时
 */
public class ConnectDurationMonitor extends BaseMonitor implements MonitorCallback {
    private String ip;
    private String curInterval;
    private long startTime;
    private String lastDuration;
    private String errorCode;

    public ConnectDurationMonitor(Context context) {
        super(context);
    }

    @Override
    public void onState(int state) {
    }

    private void readStart(Map<String, String> params) {
        String starTimeString = MonitorUtils.getParam("sT", params, "0");
        // A missing or "0" start leaves the previous start time and interval in place; an
        // unparsable one also keeps the old interval.
        if ("0".equals(starTimeString)) {
            return;
        }
        try {
            this.startTime = Long.parseLong(starTimeString);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return;
        }
        this.curInterval = MonitorUtils.getParam("cur_interval", params, "0");
    }


    @Override
    public void onParams(Map<String, String> params) {
        // Only one step runs per call, checked in the order sT, ip, error_code, so a map carrying
        // several of these keys triggers only the first.
        if (params.containsKey("sT")) {
            readStart(params);
            return;
        }
        if (params.containsKey("ip")) {
            this.ip = MonitorUtils.getParam("ip", params, "");
            return;
        }
        if (params.containsKey("error_code")) {
            // 采集完后就写入
            long currentStamp = SystemClock.elapsedRealtime();
            long endTime = currentStamp;
            // If no start was ever recorded, startTime is 0 and the duration becomes the whole
            // elapsed-realtime value.
            long duration = endTime - this.startTime;
            lastDuration = String.valueOf(duration);
            this.errorCode = MonitorUtils.getParam("error_code", params, "");
            report();
        }
    }

    @Override
    public String buildKey(Map<String, String> params) {
        return MonitorUtils.joinKeys(params.get("ip"), params.get("nt_type"));
    }

    @Override
    public String getEventId() {
        return "00005|050";
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        // Returning null cancels the report in BaseMonitor.report when there is no network.
        if ("noNet".equals(params.get("nt_type"))) {
            return null;
        }
        params.put("ip", ip);
        params.put("error_code", errorCode);
        params.put("pos", MonitorIndex.getInstance().getAddress());
        params.put("cur_interval", curInterval);
        params.put("last_duration", lastDuration);
        return params;
    }
}
