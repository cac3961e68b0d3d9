/*
 * An event record for one date and network type, holding two durations in ms and an online rate.
 * setParams and getParams move the stored values in and out of a JSON string. toMap builds the
 * upload fields, computing the rate freshly from the two durations. SurRateStatistics fills and
 * saves these records, and NetworkMonitor sends their toMap output.
 */
package monitor;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import app.eventmsg.EventMsg;
import app.push.DependencyManager;
import app.register.RegisterController;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.Logger2;

public class SurRateItem extends EventMsg {

    public SurRateItem(String netType, String date) {
        setEventId("00003|050");
        setDate(date);
        setNetwork(netType);
    }
    private long tcpSurvive; //长连接时长
    private long netSurvive; //联网总时长
    /**
     * Stored rate in units of 1/10000 (5000 means 50%); read and written only through getParams
     * and setParams.
     */
    private int surRate; //在线率，*10000

    @Override
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        RegisterController sessionManager = DependencyManager.getInstance().getSessionManager();
        String clientId = sessionManager == null ? "" : sessionManager.getClientId();
        if (!TextUtils.isEmpty(clientId)) {
            map.put("clientId", clientId);
        }
        map.put("nt_type", getNetwork());
        map.put("p_sdk", "4.44.0.0");
        map.put("os_version", DeviceInfo.getOsVersion());
        // The rate is left out when netSurvive is zero, which would otherwise make the long
        // division throw. Example: tcpSurvive 3600000 and netSurvive 4800000 give 3600000 * 10000
        // / 4800000 = 7500.
        if (netSurvive != 0) {
            map.put("sur_rate", String.valueOf(tcpSurvive * 10000 / netSurvive));
        }
        map.put("tcp_sur", String.valueOf(tcpSurvive));
        map.put("net_sur", String.valueOf(netSurvive));
        map.put("date", getDate());
        return map;
    }

    @Override
    public String getParams() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("sur_rate", getSurRate());
            jo.put("tcp_sur", getTcpSurvive());
            jo.put("net_sur", getNetSurvive());
            return jo.toString();
        } catch (Exception e) {
            Logger2.error("SurRateItem", e.getMessage());
        }
        return null;
    }

    @Override
    public void setParams(String params) {
        // Empty input leaves all three values unchanged. A parse failure is logged, and any values
        // set before the failing key remain.
        if(TextUtils.isEmpty(params)) return ;
        try {
            JSONObject jo = new JSONObject(params);
            setNetSurvive(JsonUtil.getLong("net_sur", jo));
            setTcpSurvive(JsonUtil.getLong("tcp_sur", jo));
            setSurRate(JsonUtil.getInt("sur_rate", jo));
        } catch (Exception e) {
            Logger2.error("SurRateItem", e.getMessage());
        }
    }

    public long getNetSurvive() {
        return netSurvive;
    }

    public int getSurRate() {
        return surRate;
    }

    public long getTcpSurvive() {
        return tcpSurvive;
    }

    public void setNetSurvive(long netSurvive) {
        this.netSurvive = netSurvive;
    }

    public void setSurRate(int surRate) {
        this.surRate = surRate;
    }

    public void setTcpSurvive(long tcpSurvive) {
        this.tcpSurvive = tcpSurvive;
    }

    @Override
    public String toString() {
        // Contains only the durations, date and network; no client or device fields.
        HashMap<String, String> map = new HashMap<>();
        map.put("tcp_sur", String.valueOf(tcpSurvive));
        map.put("net_sur", String.valueOf(netSurvive));
        map.put("date", getDate());
        map.put("nt_type", getNetwork());
        return map.toString();
    }
}
