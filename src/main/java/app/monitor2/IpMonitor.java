/*
 * Records whether an ip worked. An "ip" callback stores the address, and a later "error_code"
 * callback stores the code and reports both together with MonitorIndex's address. Reports made
 * while offline are dropped.
 */
package app.monitor2;

import android.content.Context;

import java.util.Map;

import app.monitor.MonitorIndex;
import app.monitor.MonitorUtils;

/**
 * IP有效性
 */
public class IpMonitor extends BaseMonitor implements MonitorCallback {
    private String errorCode;
    private String ip;

    public IpMonitor(Context context) {
        super(context);
    }

    @Override
    public void onState(int state) {
    }

    @Override
    public void onParams(Map<String, String> params) {
        // The ip must arrive in an earlier call than the error code; if a map holds both, only the
        // ip is stored and nothing is reported.
        if (params.containsKey("ip")) {
            this.ip = MonitorUtils.getParam("ip", params, "");
            return;
        }
        if (params.containsKey("error_code")) {
            // 采集完后就写入
            this.errorCode = MonitorUtils.getParam("error_code", params, "");
            report();
        }
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        if ("noNet".equals(params.get("nt_type"))) {
            return null;
        }
        params.put("ip", ip);
        params.put("error_code", errorCode);
        params.put("pos", MonitorIndex.getInstance().getAddress());
        return params;
    }

    @Override
    public String buildKey(Map<String, String> params) {
        // The key is ip plus network type, so each pair keeps one stored record per day,
        // overwritten by each new report.
        return MonitorUtils.joinKeys(params.get("ip"), params.get("nt_type"));
    }

    @Override
    public String getEventId() {
        return "00004|050";
    }

}
