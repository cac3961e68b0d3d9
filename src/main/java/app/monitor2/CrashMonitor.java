/*
 * Reports a crash type passed to reportCrash. Its event id is the one BaseMonitor.report stores in
 * a separately built MonitorStore without starting an upload.
 */
package app.monitor2;

import android.content.Context;

import java.util.Map;

import app.monitor.MonitorUtils;

/**
 * 崩溃日志
 */
public class CrashMonitor extends BaseMonitor {
    private String crashType;

    public CrashMonitor(Context context) {
        super(context);
    }

    public void reportCrash(String crashType) {
        this.crashType = crashType;
        report();
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        params.put("crash_type", crashType);
        return params;
    }

    @Override
    public String buildKey(Map<String, String> params) {
        // Keyed by crash type alone, so a later crash of the same type replaces the stored event
        // for that type in the day's bucket.
        return MonitorUtils.joinKeys(params.get("crash_type"));
    }

    @Override
    public String getEventId() {
        return "00006|050";
    }
}
