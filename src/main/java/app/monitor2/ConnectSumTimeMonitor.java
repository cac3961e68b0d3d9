/*
 * Adds up connection time across several attempts and reports the total. An "sT" map opens a span
 * and records its ip, "eIpT" closes a span for one ip, and "eT" closes the last span and reports
 * the sum of all collected spans. Spans longer than getTimeoutMs are dropped, and state 1 discards
 * spans that have not been reported yet.
 */
package app.monitor2;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.Logger2;
import app.monitor.MonitorUtils;

/**
 * 连接耗时累加
 */
public class ConnectSumTimeMonitor extends BaseMonitor implements MonitorCallback {
    private long startTime;
    private String ip;
    private long ipEndTime;
    private long endTime;
    /**
     * Copy-on-write, so the loop in reportSum iterates over a snapshot even if a span is added
     * while it runs.
     */
    List<IntervalRecord> records = new CopyOnWriteArrayList<IntervalRecord>();
    private String duration;

    public ConnectSumTimeMonitor(Context context) {
        super(context);
    }

    private void handleIpTime(Map<String, String> params) {
        String ipEndTimeString = MonitorUtils.getParam("eIpT", params, "0");
        try {
            this.ipEndTime = Long.parseLong(ipEndTimeString);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return;
        }

        // The span is 0 when no start was recorded or the end is not after the start; such spans
        // are still added but contribute nothing. For example, sT=1000 and eIpT=4000 add 3000,
        // provided that is within getTimeoutMs().
        long duration = 0;
        if ((startTime > 0) && (ipEndTime > startTime)) {
            duration = ipEndTime - startTime;
        }
        if (duration <= getTimeoutMs()) {
            records.add(new IntervalRecord(ip, duration));
        }

        // Clearing the start means a second end without a new sT records a zero span.
        startTime = 0;
        ipEndTime = 0;
    }

    private void handleEndTime(Map<String, String> params) {
        String endTimeString = MonitorUtils.getParam("eT", params, "0");
        try {
            this.endTime = Long.parseLong(endTimeString);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return;
        }
        long duration = 0;
        if ((startTime > 0) && (endTime > startTime)) {
            duration = endTime - startTime;
        }
        if (duration <= getTimeoutMs()) {
            records.add(new IntervalRecord(ip, duration));
        }

        startTime = 0;
        endTime = 0;
        // An "eT" value both closes the last span and sends the total.
        reportSum();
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


    @Override
    public void onState(int state) {
        if (state == 1) {
            // State 1 throws away spans collected since the last report.
            records.clear();
        }
    }

    @Override
    public void onParams(Map<String, String> params) {
        // Keys are checked in the order sT, eIpT, eT, and only the first one present is handled.
        if (params == null) {
            Logger2.d("MonitorConnectSumTime", "param is null");
            return;
        }
        if (params.containsKey("sT")) {
            handleStartTime(params);
            return;
        }
        if (params.containsKey("eIpT")) {
            handleIpTime(params);
            return;
        }
        if (params.containsKey("eT")) {
            handleEndTime(params);
            return;
        }
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        // Holds the total set by reportSum; it stays null until a positive total has been
        // computed.
        params.put("duration", duration);
        return params;
    }

    @Override
    public String getEventId() {
        return "00002|050";
    }

    public void reportSum() {
        long duration = 0;
        for (IntervalRecord record : records) {
            if (null == record) {
                continue;
            }
            duration += record.duration;
        }
        // Spans are cleared before reporting, so each one is counted in only one total, and a zero
        // total sends nothing.
        records.clear();
        if (duration > 0) {
            this.duration = String.valueOf(duration);
            report();
        }
    }

    /**
     * The ip is stored with each span, but only the duration is read in this class.
     */
    class IntervalRecord {
        public String ip;
        public long duration;

        public IntervalRecord(String ip, long duration) {
            this.ip = ip;
            this.duration = duration;
        }
    }

}
