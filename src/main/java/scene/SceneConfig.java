/*
 * Holds one scene's settings parsed from JSON, with a default for every field. fromJson starts
 * from the constructor's defaults and overwrites only the keys that are present. The time windows
 * it builds are checked by isInTimeRange, which passes when any window contains the current local
 * time. Package lists come from comma-separated strings.
 */
package scene;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.StringUtils;

/**
 * 场景配置信息
 */
public class SceneConfig {
    private String sceneId;
    private int switchStatus;
    private int uploadGap;
    private int filterType;
    private List<TimeRange> timeRanges;
    private UploadFreq uploadFreq;
    private int notifyType;
    private List<String> blackPackages;
    private List<String> whitePackages;
    private int deskTime;
    private int screenTime;

    /**
     * Pair of integers: time defaults to 60 and limit to 5; their units are not fixed here.
     */
    public static class UploadFreq {
        private int time;
        private int limit;

        public UploadFreq() {
            time = 60;
            limit = 5;
        }

        public static UploadFreq fromJson(JSONObject json) {
            UploadFreq freq = new UploadFreq();
            // Missing keys keep the same defaults the constructor sets.
            freq.time = json.optInt("time", 60);
            freq.limit = json.optInt("limit", 5);
            return freq;
        }

        public int getLimit() {
            return limit;
        }

        public int getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "UploadFreq{"
                    + "mTime=" + time
                    + ", mLimit=" + limit
                    + '}';
        }
    }

    /**
     * Daily window in hours and minutes; any field that parse does not set stays 0.
     */
    public static class TimeRange {
        private int startHour;
        private int startMinute;
        private int endHour;
        private int endMinute;

        /**
         * Reads "HH:mm-HH:mm"; "06:00-24:00" gives 6,0 and 24,0. A side that does not split into
         * two parts stays 00:00. A non-numeric part throws, is logged, and keeps the fields parsed
         * before it. The range is returned either way.
         */
        public static TimeRange parse(String rangeStr) {
            TimeRange range = new TimeRange();
            try {
                String[] se = rangeStr.split("-");
                if (se.length == 2) {
                    String[] start = se[0].trim().split(":");
                    String[] end = se[1].trim().split(":");
                    if (start.length == 2) {
                        range.startHour = Integer.parseInt(start[0]);
                        range.startMinute = Integer.parseInt(start[1]);
                    }
                    if (end.length == 2) {
                        range.endHour = Integer.parseInt(end[0]);
                        range.endMinute = Integer.parseInt(end[1]);
                    }
                }
            } catch (Exception e) {
                Logger2.logError("SceneConfig", "parse", e);
            }
            return range;
        }

        public boolean isInRange() {
            try {
                // Equal start and end, including a range whose parse set nothing, counts as always
                // in range.
                if (startHour == endHour && startMinute == endMinute) {
                    Logger2.debug("SceneConfig", "not need check time range");
                    return true;
                }
                Calendar calendar = Calendar.getInstance();
                // Minutes since local midnight, 0 to 1439, so an end of 24:00 (1440) covers the
                // day's last minute.
                int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                int start = startHour * 60 + startMinute;
                int end = endHour * 60 + endMinute;
                // Both bounds are inclusive. For a window past midnight, "22:00-06:00" gives start
                // 1320 and end 360: 23:00 (1380) and 05:00 (300) pass, while 12:00 (720) fails.
                if (start <= end) {
                    // 普通时间段判断
                    return currentTime >= start && currentTime <= end;
                } else {
                    // 跨天时间段判断
                    return currentTime >= start || currentTime <= end;
                }
            } catch (Exception e) {
                Logger2.logError("SceneConfig", "isInRange", e);
            }
            // Errors fall through to true, so a failure never blocks.
            return true;
        }

        @Override
        public String toString() {
            return "TimeRange{"
                    + "mStartHour=" + startHour
                    + ", mStartMinute=" + startMinute
                    + ", mEndHour=" + endHour
                    + ", mEndMinute=" + endMinute
                    + '}';
        }
    }

    public SceneConfig() {
        sceneId = "";
        switchStatus = 0;
        uploadGap = 5;
        filterType = 0;
        timeRanges = new ArrayList<>();
        // Default window runs from 06:00 to the end of the day.
        timeRanges.add(TimeRange.parse("06:00-24:00"));
        uploadFreq = new UploadFreq();
        notifyType = defaultNotifyType();
        blackPackages = new ArrayList<>();
        whitePackages = new ArrayList<>();
        deskTime = 3;
        screenTime = 10;
    }

    public static SceneConfig fromJson(JSONObject json) {
        if (json == null) {
            // Unlike SceneGlobalConfig.fromJson, null input yields null, so callers must check.
            return null;
        }
        SceneConfig config = new SceneConfig();
        config.sceneId = json.optString("sceneId", "");
        config.switchStatus = json.optInt("switchStatus", 0);
        config.uploadGap = json.optInt("uploadGap", 5);
        config.filterType = json.optInt("filterType", 0);
        config.notifyType = json.optInt("notifyType", config.defaultNotifyType());
        config.deskTime = json.optInt("deskTime", 3);
        config.screenTime = json.optInt("screenTime", 10);
        JSONArray ranges = json.optJSONArray("timeRange");
        // A missing or empty array falls back to the constructor's default window.
        if (ranges == null || ranges.length() <= 0) {
            ranges = new JSONArray();
            ranges.put("06:00-24:00");
        }
        config.timeRanges = new ArrayList<>();
        for (int i = 0; i < ranges.length(); i++) {
            String rangeStr = ranges.optString(i, "");
            // Blank entries are skipped. If all are blank, the list ends up empty, which
            // isInTimeRange treats as always in range.
            if (!rangeStr.isEmpty()) {
                config.timeRanges.add(TimeRange.parse(rangeStr));
            }
        }
        JSONObject freqJson = json.optJSONObject("uploadFreq");
        // Without this object the constructor's UploadFreq defaults stay.
        if (freqJson != null) {
            config.uploadFreq = UploadFreq.fromJson(freqJson);
        }
        String bps = json.optString("blPkg", "");
        if (!bps.isEmpty()) {
            // Split on commas; an absent or empty string keeps the empty list.
            config.blackPackages = StringUtils.split(bps, ",");
        }
        String wps = json.optString("whPkg", "");
        if (!wps.isEmpty()) {
            config.whitePackages = StringUtils.split(wps, ",");
        }
        return config;
    }

    /**
     * Shared by the constructor and fromJson, so both use the same default of 15.
     */
    private int defaultNotifyType() {
        return 15;
    }

    public List<String> getBlackPackages() {
        return blackPackages;
    }

    public int getDeskTime() {
        return deskTime;
    }

    public int getFilterType() {
        return filterType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getSceneId() {
        return sceneId;
    }

    public int getScreenTime() {
        return screenTime;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public UploadFreq getUploadFreq() {
        return uploadFreq;
    }

    public int getUploadGap() {
        return uploadGap;
    }

    public List<String> getWhitePackages() {
        return whitePackages;
    }

    public boolean isInTimeRange() {
        // No windows means no time restriction.
        if (CollectionUtils.isEmpty(timeRanges)) {
            return true;
        }
        for (TimeRange range : timeRanges) {
            if (range.isInRange()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "SceneConfig{"
                + "mSceneId='" + sceneId + '\''
                + ", mSwitch=" + switchStatus
                + ", mUploadGap=" + uploadGap
                + ", mFilterType=" + filterType
                + ", mTimeRanges=" + timeRanges
                + ", mUploadFreq=" + uploadFreq
                + ", mNotifyType=" + notifyType
                + ", mBlackPackages=" + blackPackages
                + ", mWhitePackages=" + whitePackages
                + ", mDeskTime=" + deskTime
                + ", mScreenTime=" + screenTime
                + '}';
    }
}
