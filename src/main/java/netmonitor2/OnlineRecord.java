/*
 * A process record of the online type. It is the only subtype whose getOnlineTime returns its
 * duration, so it alone feeds the long-link time totals. It adds no extra JSON fields or text
 * lines.
 */
package netmonitor2;

import org.json.JSONObject;

/**
 * 在线记录
 */
public class OnlineRecord extends ProcessRecord {

    public OnlineRecord(int processId, long startTime) {
        super(ProcessRecord.TYPE_ONLINE, processId);
        super.setStartTime(startTime);
    }

    public OnlineRecord(int processId, long startTime, long stopTime) {
        // The error code keeps the base default of -1000 unless the four-argument constructor is
        // used.
        this(processId, startTime);
        super.setStopTime(stopTime);
    }

    public OnlineRecord(int processId, long startTime, long stopTime, int errorCode) {
        this(processId, startTime, stopTime);
        super.setErrorCode(errorCode);
    }

    @Override
    protected void putExtraJson(JSONObject jsonObject) {

    }

    @Override
    protected void putExtraJsonChecked(JSONObject jsonObject) {

    }

    @Override
    public synchronized long getOnlineTime() {
        // 0 while the record is open or its times are reversed.
        return getDuration();
    }

    @Override
    public String getTypeName() {
        return "在线";
    }

    @Override
    protected void appendExtra(StringBuilder stringBuilder) {

    }
}
