/*
 * Holds the latest push connection diagnostics in one shared property map under short keys and
 * renders them as a Chinese status summary. Setters store typed values, and getters read them back
 * through toString, returning -1 for missing numbers and an empty string for missing text.
 * buildDescription combines these values with counters from MonitorConfigStore and the current
 * push mode.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.monitor.MonitorConfigStore;
import push.mode.PushModeManager;

public class ConnectionStatus {
    private static volatile ConnectionStatus sInstance = null;
    /**
     * getProperties returns this map itself, so callers can change entries directly, and the
     * numeric getters parse whatever is stored there.
     */
    private Map<String, Object> mProperties = null;

    private ConnectionStatus() {
        HashMap hashMap = new HashMap();
        this.mProperties = hashMap;
        // The only entry present before any setter runs.
        hashMap.put("p_v", 6800L);
    }

    /**
     * Gives -1 when no status was set; getStatusText shows that as the unknown label.
     */
    private byte getStatusCode() {
        Object obj = this.mProperties.get("p_cs");
        if (obj == null) {
            return -1;
        }
        return Byte.parseByte(obj.toString());
    }

    public static final synchronized ConnectionStatus getInstance() {
        ConnectionStatus connectionStatus;
        synchronized (ConnectionStatus.class) {
            if (sInstance == null) {
                sInstance = new ConnectionStatus();
            }
            connectionStatus = sInstance;
        }
        return connectionStatus;
    }

    public String getStatusText() {
        byte statusCode = getStatusCode();
        // Labels by code: 0 connected, 1 connecting, 2 disconnecting, 3 disconnected, 4 closed; 10
        // and 11 are registration failed by network or by parsing; 20 and 21 are IP lookup failed
        // by network or by parsing. Anything else, including -1 when unset, is unknown.
        return statusCode != 0 ? statusCode != 1 ? statusCode != 2 ? statusCode != 3 ? statusCode != 4 ? statusCode != 10 ? statusCode != 11 ? statusCode != 20 ? statusCode != 21 ? "未知" : "获取IP失败-解析" : "获取IP失败-网络" : "注册失败-解析" : "注册失败-网络" : "已关闭" : "已断开" : "正在断开" : "正在连接" : "已连接";
    }

    public Map<String, Object> getProperties() {
        return this.mProperties;
    }

    public String getConnectIp() {
        Object obj = this.mProperties.get("p_ci");
        return obj == null ? "" : obj.toString();
    }

    public String getDisconnectReason() {
        Object obj = this.mProperties.get("p_dr");
        return obj == null ? "" : obj.toString();
    }

    public String getNetworkState() {
        Object obj = this.mProperties.get("p_ns");
        return obj == null ? "" : obj.toString();
    }

    public int getRetryCount() {
        Object obj = this.mProperties.get("p_rc");
        if (obj == null) {
            return -1;
        }
        return Integer.parseInt(obj.toString());
    }

    public long getRetryInterval() {
        Object obj = this.mProperties.get("p_rg");
        if (obj == null) {
            return -1;
        }
        return Long.parseLong(obj.toString());
    }

    public String getSmartInfo() {
        Object obj = this.mProperties.get("p_si");
        return obj == null ? "" : obj.toString();
    }

    public void setStatusCode(byte b) {
        this.mProperties.put("p_cs", Byte.valueOf(b));
    }

    public void setConnectIp(String str) {
        this.mProperties.put("p_ci", str);
    }

    public void setDisconnectReason(String str) {
        this.mProperties.put("p_dr", str);
    }

    public void setNetworkState(String str) {
        this.mProperties.put("p_ns", str);
    }

    public void setRetryCount(int i) {
        this.mProperties.put("p_rc", Integer.valueOf(i));
    }

    public void setRetryInterval(long j) {
        this.mProperties.put("p_rg", Long.valueOf(j));
    }

    public void setSmartInfo(String str) {
        this.mProperties.put("p_si", str);
    }

    public String buildDescription(Context context) {
        MonitorConfigStore instance = MonitorConfigStore.getInstance();
        instance.init(context);
        int tcpConnCount = instance.getInt("l_tcp_conn_t", 0);
        long onlineTime = instance.getLong("l_tcp_sur_t", 0);
        long netTime = instance.getLong("l_net_sur_t", 0);
        StringBuilder append = new StringBuilder().append("4.44.0.0{连接状态=").append(getStatusText()).append(", 当前处于");
        // Mode 2 is labelled high-performance; every other mode is labelled normal.
        append.append(PushModeManager.getInstance().getMode() == 2 ? "高性能模式" : "普通模式");
        String str = ", ";
        append.append(str).append("网络情况=").append(getNetworkState());
        // The retry part appears only when an interval was set; if the count was never set it
        // prints -1.
        append.append(getRetryInterval() == -1 ? "" : ", 重试间隔=" + getRetryInterval() + ", 重试次数=" + getRetryCount()).append(", 连接ip='").append(getConnectIp()).append('\'');
        append.append(TextUtils.isEmpty(getDisconnectReason()) ? "" : ",上次断开原因 = '" + getDisconnectReason() + "'");
        append.append(", 在线时长=").append(onlineTime).append(", 网络可用时长=").append(netTime);
        // Share of network-available time spent connected, using integer division: 300 online over
        // 1200 available gives 25%. It is skipped when netTime is 0, which avoids dividing by
        // zero.
        StringBuilder append2 = append.append(netTime == 0 ? "" : ", PUSH时长占比=" + ((onlineTime * 100) / netTime) + "% ");
        append2.append('}');
        append2.append(", TCP连接次数=").append(tcpConnCount);
        // The extra network-type info from the store is appended directly after the smart info,
        // with no separator.
        append2.append(str).append("智能心跳信息=").append(getSmartInfo()).append(instance.getString("l_net_type_sr_info", ""));
        append2.append('}');
        return append2.toString();
    }
}
