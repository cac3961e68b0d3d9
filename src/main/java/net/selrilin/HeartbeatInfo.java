/*
 * Holds the persisted heartbeat state for one network id: the current interval, a stability flag
 * with its detection time, a success counter with an over-threshold flag, a pause flag and
 * timestamps. writeTo and serialize save the state as a positional JSON array. CREATOR reads it
 * back through the private constructor, which must read fields in exactly the same order.
 * toReportMap flattens part of the state, plus live screen and power status, into string values
 * for reporting.
 */
package net.selrilin;

import com.vivo.push.restructure.receiver.ScreenStatusReceiver;
import com.vivo.push.sdk.BatteryReceiver;

import java.util.HashMap;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import app.util2.DateUtils2;
import app.util2.AppLogger;

/**
 * HeartbeatInfo，心跳保存实体对象
 */

public class HeartbeatInfo implements JsonSerializable {
    private String netId;
    private long curHbInterval;
    private boolean stable = false;
    private boolean successCountOverThreshold = false;
    /**
     * Still written and read at its position so the array layout stays aligned, although nothing
     * else here uses it.
     */
    @Deprecated
    private long legacyTime;
    private boolean paused = false;
    private int successCount;
    private long updateTime;
    private long lastHbTime;
    private long downDetectionStableTime;

    /**
     * Reads fields by position in the order writeTo writes them, so reordering either side shifts
     * every later value. A read error ends the first block partway through, and the fields after
     * the failing one keep their defaults.
     */
    private HeartbeatInfo(JsonArrayCursor readable) {
        try {
            netId = readable.readString();
            curHbInterval = readable.readLong();
            lastHbTime = readable.readLong();
            legacyTime = readable.readLong();
            stable = readable.readBoolean();
            successCountOverThreshold = readable.readBoolean();
            successCount = readable.readInt();
            updateTime = readable.readLong();
            paused = readable.readBoolean();
        } catch (JSONException jsonException) {
            AppLogger.errorWithCause("HbInfoIdentity", "read HbInfoIdentity ", jsonException);
        }

        // 旧数据中可能没有这一项
        try {
            // Read in its own try block so a missing value falls back to 0, which
            // hasDownDetectionStableTime reports as not set.
            downDetectionStableTime = readable.readLong();
        } catch (JSONException jsonException) {
            downDetectionStableTime = 0;
            AppLogger.errorWithCause("HbInfoIdentity", "read mDownDetectionStableTime ", jsonException);
        }
    }

    public HeartbeatInfo() {
        // No-op
    }

    @Override
    public void writeTo(JsonArrayCursor writable) {
        // This order is the storage format: netId, interval, lastHbTime, legacyTime, stable,
        // over-threshold flag, success count, update time, paused, and finally
        // downDetectionStableTime.
        writable.writeString(netId);
        writable.writeLong(curHbInterval);
        writable.writeLong(lastHbTime);
        writable.writeLong(legacyTime);
        writable.writeBoolean(stable);
        writable.writeBoolean(successCountOverThreshold);
        writable.writeInt(successCount);
        writable.writeLong(updateTime);
        writable.writeBoolean(paused);
        writable.writeLong(downDetectionStableTime);
    }

    /**
     * Rebuilds an instance from a cursor through the positional private constructor.
     */
    public static JsonCreator<HeartbeatInfo> CREATOR =
            new JsonCreator<HeartbeatInfo>() {
                @Override
                public HeartbeatInfo create(JsonArrayCursor readable) {
                    return new HeartbeatInfo(readable);
                }
            };

    /**
     * 获取当前正在使用的心跳间隔时间；
     */

    public long getCurHbInterval() {
        return curHbInterval;
    }

    /**
     * 获取已经被检测稳定间隔时长
     */

    public synchronized long getDownDetectionStableTime() {
        return downDetectionStableTime;
    }

    /**
     * 获取NetId
     */

    public String getNetId() {
        return netId;
    }

    /**
     * suc is stored unchanged as the threshold entry, and booleans become 1 or 0. For example, a
     * stable record read while the screen is off and power is connected yields stable=1,
     * screenOn=0, power=1.
     */
    public HashMap<String, String> toReportMap(int suc) {
        HashMap<String, String> map = new HashMap<>();
        map.put("netId", getNetId());
        map.put("curInterval", String.valueOf(getCurHbInterval()));
        map.put(
                "stable", String.valueOf(isStable() ? 1 : 0));
        map.put(
                "screenOn",
                String.valueOf(ScreenStatusReceiver.getInstance().isScreenOn() ? 1 : 0));
        map.put(
                "power", String.valueOf(BatteryReceiver
                        .getInstance().isPowerConnected() ? 1 : 0));
        map.put("threshold", String.valueOf(suc));
        map.put("minStableTime", String.valueOf(downDetectionStableTime));
        AppLogger.info("report hbInfo : " + map);
        return map;
    }

    public int getSuccessCount() {
        return successCount;
    }

    /**
     * 获取UpdateTime
     */

    public long getUpdateTime() {
        return updateTime;
    }

    public synchronized boolean hasDownDetectionStableTime() {
        // Zero, which is also the fallback when the stored value is missing, and negative values
        // both count as not set.
        return downDetectionStableTime > 0;
    }

    /**
     * 心跳是否暂停
     */

    public boolean isPaused() {
        return paused;
    }

    public boolean isStable() {
        return stable;
    }

    public boolean isSuccessCountOverThreshold() {
        return successCountOverThreshold;
    }

    /**
     * 心跳暂停；
     */

    public void pause() {
        paused = true;
    }

    /**
     * 恢复心跳；
     */

    public void resumeHeartbeat() {
        paused = false;
    }

    /**
     * Clears both the counter and the over-threshold flag, whereas clearSuccessCount resets only
     * the counter.
     */
    public void resetSuccessCount() {
        clearSuccessCount();
        successCountOverThreshold = false;
    }

    public void incrementSuccessCount() {
        // Has no upper bound and does not update the over-threshold flag; that flag changes only
        // through setSuccessCountOverThreshold or resetSuccessCount.
        this.successCount++;
    }

    public void clearSuccessCount() {
        this.successCount = 0;
    }

    /**
     * 设置当前心跳间隔时间；
     *
     * @param curHbInterval[in] 心跳时间间隔<br>
     *                          heartbeat interval.<br>
     */

    public void setCurHbInterval(long curHbInterval) {
        this.curHbInterval = curHbInterval;
    }

    /**
     * 设置NetId
     *
     * @param netId[in] netId <br>传入心跳netId<br>
     *                      netId
     */

    public void setNetId(String netId) {
        this.netId = netId;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    /**
     * Sets the stability flag and its detection time together, then logs the resulting state.
     */
    public void updateStable(boolean stable, long downDetectionStableTime) {
        this.stable = stable;
        this.downDetectionStableTime = downDetectionStableTime;
        AppLogger.debug("HbInfoIdentity", toString());
    }

    @Override
    public String toString() {
        // lastHbTime, paused and legacyTime do not appear in this text.
        return "netId: "
                + netId
                + ", "
                + "mCurHbInterval: "
                + curHbInterval
                + ", "
                + "mIsStable: "
                + stable
                + ", "
                + "mDownDetectionStableTime: "
                + downDetectionStableTime
                + ", "
                + "mSuccessCount: "
                + successCount
                + ", "
                + "mIsSuccessCountOverThreshold: "
                + successCountOverThreshold
                + ", "
                + "mUpdateTime: "
                + DateUtils2.formatDate(updateTime);
    }

    /**
     * 设置UpdateTime
     */

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setSuccessCountOverThreshold(boolean successCountOverThreshold) {
        this.successCountOverThreshold = successCountOverThreshold;
    }

    public String serialize() {
        // Produces the same positional array that CREATOR reads back.
        JsonArrayCursor cursor = new JsonArrayCursor();
        this.writeTo(cursor);
        return cursor.toJsonString();
    }
}
