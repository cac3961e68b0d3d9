/*
 * A process record of the connect type that also carries the network type used for the connection.
 * The network type is added as "netType" to both JSON forms and printed as an extra line in the
 * text details.
 */
package netmonitor2;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppLogger;

/**
 * 建连记录
 */
public class ConnectRecord extends ProcessRecord {
    /**
     * 连接时的网络类型
     */
    private String netType = "unknown";

    /**
     * netType is stored as given. A null replaces the "unknown" default, and with org.json putting
     * a null value removes the key, so the JSON then has no netType.
     */
    public ConnectRecord(int processId, long startTime, String netType) {
        super(ProcessRecord.TYPE_CONNECT, processId);
        super.setStartTime(startTime);
        this.netType = netType;
    }

    /**
     * errorState replaces the base default error code of -1000.
     */
    public ConnectRecord(int processId, long startTime, long stopTime, int errorState, String netType) {
        this(processId, startTime, netType);
        super.setStartTime(startTime);
        super.setStopTime(stopTime);
        super.setErrorCode(errorState);
    }

    @Override
    protected void putExtraJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // Used by toJsonAlways. A JSONException is logged, and the rest of the object is kept.
            jsonObject.put("netType", netType);
        } catch (JSONException e) {
            AppLogger.logException("ConnectRecord", e);
        }
    }

    @Override
    protected void putExtraJsonChecked(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // Same output as putExtraJson. It is reached through toJson, which runs only when both
            // times are set.
            jsonObject.put("netType", netType);
        } catch (JSONException e) {
            AppLogger.logException("ConnectRecord", e);
        }
    }

    @Override
    public String getTypeName() {
        return "建连";
    }

    @Override
    protected void appendExtra(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        // Printed between the type line and the error-code line of appendDetails.
        sb.append("网络类型：");
        sb.append(netType);
        sb.append("\n");
    }

    public String getNetType() {
        return netType;
    }
}
