/*
 * Holds one channel's silence state (channel id, numeric status, time of the last status change in
 * milliseconds, and original importance) and converts it to and from a JSON object. These objects
 * make up the per-package array handled by ChannelSilenceRecordParser. Identity is the channel id
 * alone, which lets a merge replace an entry by channel. The time-based checks compare time with
 * the current clock, using a 10-second window.
 */
package app.silence;

import org.json.JSONObject;

import app.util2.Logger2;

/**
 * @Description:渠道静默信息
 */
public class ChannelSilenceRecord {
    /**
     * 通道id
     */
    private String channelId;
    /**
     * 状态
     */
    private int status;
    /**
     * 最新状态时间时间戳
     */
    private long time;
    /**
     * 原始状态
     */
    private int originalImp;

    /**
     * 默认构造方法
     */
    public ChannelSilenceRecord() {
    }

    public ChannelSilenceRecord(String channelId, int status, long time, int originalImp) {
        this.channelId = channelId;
        this.status = status;
        this.time = time;
        this.originalImp = originalImp;
    }



    public String getChannelId() {
        return channelId;
    }

    public int getOriginalImp() {
        return originalImp;
    }

    /**
     * 判断原始重要度是否在 (2, 4] 区间
     */
    public boolean isInImpRange() {
        // For integer importance values, only 3 and 4 satisfy this.
        return getOriginalImp() > 2 && getOriginalImp() <= 4;
    }

    /**
     * 判断为静默item
     */
    public boolean isSilenceActive(int vBackImp) {
        // True only for status 1 set less than 10 000 ms ago when the new importance is 2. For
        // example, time 1000 and now 9000 gives 8000, which is below 10000.
        return status == 1 && (System.currentTimeMillis() - time) < 10 * 1000L && vBackImp == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChannelSilenceRecord result = (ChannelSilenceRecord) o;
        // A record with a null channel id equals nothing but itself, and its hash is 0.
        if (channelId == null) {
            return false;
        }
        return channelId.equals(result.channelId);
    }

    /**
     * 状态为3且未过期，重要度是否与原始重要度匹配
     */
    public boolean matchesRecentImp(int impLevel) {
        // Same 10-second window as isSilenceActive, but it needs status 3 and compares against the
        // stored original importance instead of the fixed value 2.
        return status == 3 && (System.currentTimeMillis() - time) < 10 * 1000L && impLevel == originalImp;
    }

    /**
     * 是否为静默队列
     */
    public boolean isBlocked() {
        return status == 5;
    }


    public void setOriginalImp(int originalImp) {
        this.originalImp = originalImp;
    }

    @Override
    public int hashCode() {
        return (channelId != null) ? channelId.hashCode() : 0;
    }



    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 转换成json
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelId", channelId);
            jsonObject.put("status", status);
            jsonObject.put("time", time);
            jsonObject.put("originalImp", originalImp);
        } catch (Exception e) {
            Logger2.error("ChannelSilenceRecord", "toJson error:", e);
        }
        return jsonObject;
    }

    /**
     * 从json解析记录
     */
    public static ChannelSilenceRecord fromJson(JSONObject jsonObject) {
        // Missing keys keep their defaults (null id, zeros). A type error stops reading, and the
        // record is still returned with the fields set so far, so the result is never null.
        ChannelSilenceRecord record = new ChannelSilenceRecord();
        try {
            if (jsonObject.has("channelId")) {
                record.channelId = jsonObject.getString("channelId");
            }
            if (jsonObject.has("status")) {
                record.status = jsonObject.getInt("status");
            }
            if (jsonObject.has("time")) {
                record.time = jsonObject.getLong("time");
            }
            if (jsonObject.has("originalImp")) {
                record.originalImp = jsonObject.getInt("originalImp");
            }
        } catch (Exception e) {
            Logger2.error("ChannelSilenceRecord", "fromJson error:", e);
        }
        return record;
    }

    @Override
    public String toString() {
        return "ChannelSilenceRecord{" +
                "mChannelId='" + channelId + '\'' +
                ", mStatus=" + status +
                ", mTime=" + time +
                ", mOriginalImp=" + originalImp +
                '}';
    }
}
