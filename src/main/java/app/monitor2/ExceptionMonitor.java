/*
 * Reports an exception type. Every params callback reads "exc_type", using an empty string when it
 * is absent, and reports at once, with no offline check.
 */
package app.monitor2;

import android.content.Context;

import java.util.Map;

import app.monitor.MonitorUtils;

/**
 * 异常日志
 */
public class ExceptionMonitor  extends BaseMonitor implements MonitorCallback {
	public ExceptionMonitor(Context context) {
		super(context);
	}

    private String excType;

    @Override
    public void onState(int state) {

    }

    @Override
    public void onParams(Map<String, String> params) {
        this.excType = MonitorUtils.getParam("exc_type", params, "");
        report();
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        params.put("exc_type", excType);
        return params;
    }

    @Override
    public String buildKey(Map<String, String> params) {
        // Keyed by exception type, so in saveEvent a later report of the same type replaces the
        // stored event of that type for the day.
        return MonitorUtils.joinKeys(params.get("exc_type"));
    }

    @Override
    public String getEventId() {
        return "00007|050";
    }
}
