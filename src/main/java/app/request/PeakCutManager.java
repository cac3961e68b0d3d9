/*
 * Computes how long to hold back a request when the current time falls in a daily peak window.
 * Each rule gives start and end as millisecond offsets from today's midnight, plus a factor and a
 * random range. getNextRequestTime finds the first window containing now, and computeRequestDelay
 * turns it into a randomized delay. Rules start as one built-in window and can be replaced from a
 * JSON array by updatePeakCutRules.
 */
package app.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class PeakCutManager {

    private static volatile PeakCutManager instance;
    private List<PeakCutRule> peakCutRules;
    private final Random random;

    private PeakCutManager() {
        random = new Random();
        this.peakCutRules = new ArrayList<>();
        // The default window runs from 300000 ms (5 minutes) before midnight to 5 minutes after,
        // with factor 2 and a random extra of up to 18000000 ms (5 hours).
        PeakCutRule peakCutRule = new PeakCutRule(-300000L, 300000L, 2, 18000000);
        peakCutRules.add(peakCutRule);
    }
    public static synchronized PeakCutManager getInstance() {
        if (instance == null) {
            instance = new PeakCutManager();
        }
        return instance;
    }
    /**
     * Midnight of the current day in the default time zone.
     */
    private long getTodayStartMillis() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the delay in milliseconds, or 0 when no rule matches. Rules are checked in order,
     * and the first invalid rule (start after end, or both negative) returns 0 without checking
     * the rest.
     */
    public long getNextRequestTime() {
        long currentTime = System.currentTimeMillis();
        long todayStart = getTodayStartMillis();
        for (PeakCutRule peakCutRule : peakCutRules) {
            long startTime = peakCutRule.getStartTime();
            long endTime = peakCutRule.getEndTime();
            if (startTime > endTime) {
                Logger2.error("PeakCutManager", "get peakcut error by [" + startTime + ";" + endTime + "]");
                return 0L;
            } else if (startTime < 0 && endTime < 0) {
                Logger2.error("PeakCutManager", "get peakcut error by [" + startTime + ";" + endTime + "]");
                return 0L;
            } else {
                // A non-negative start means the window lies inside today, and the delay targets
                // today's end.
                if (startTime >= 0) {
                    long longEndTime = todayStart + endTime;
                    if (currentTime >= todayStart + startTime && currentTime <= longEndTime) {
                        return computeRequestDelay(peakCutRule, longEndTime);
                    }
                } else {
                    // A negative start with a non-negative end means the window crosses midnight.
                    // With the default rule at 23:57, the morning part misses and the evening part
                    // (23:55 to next midnight) matches, so the target is next midnight plus 5
                    // minutes, 8 minutes away.
                    long lastDayEndTime = todayStart + endTime;
                    if (currentTime >= todayStart && currentTime <= lastDayEndTime) {
                        return computeRequestDelay(peakCutRule, lastDayEndTime);
                    }
                    long longEndTime = todayStart + 86400000L;
                    if (currentTime >= longEndTime + startTime && currentTime <= longEndTime) {
                        return computeRequestDelay(peakCutRule, longEndTime + endTime);
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * Empty input keeps the current rules. A parse error on any element also keeps them, because
     * the list is swapped only after every element parsed. "[]" gives an empty list, after which
     * every call returns 0.
     */
    public void updatePeakCutRules(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger2.info("PeakCutManager", "peakcut json is null");
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<PeakCutRule> peakCutList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Keys s and e are millisecond offsets from midnight, f is the factor and d is the
                // random range; a missing key throws JSONException.
                long startTime = jsonObject.getLong("s");
                long endTime = jsonObject.getLong("e");
                int factor = jsonObject.getInt("f");
                int randomRange = jsonObject.getInt("d");
                peakCutList.add(new PeakCutRule(startTime, endTime, factor, randomRange));
            }
            this.peakCutRules = peakCutList;
        } catch (JSONException e) {
            Logger2.errorWithCause("PeakCutManager", "parse error : " + json, e);
        }

    }

    /**
     * The second argument is the peak end as an absolute time; the base delay is the gap from now
     * to it.
     */
    private long computeRequestDelay(PeakCutRule rule, long lastRequestTime) {
        // 验证输入参数并处理异常情况
        if (rule == null) {
            return 0L;
        }
        long delay = System.currentTimeMillis();
        // 计算距离高峰结束的时间间隔
        long timeSinceLastRequest = lastRequestTime - delay;
        // 验证时间间隔是否有效
        if (timeSinceLastRequest < 0L) {
            Logger2.warn("PeakCutManager", "getActualRequestTimeByPeakCut error by endGap " + timeSinceLastRequest);
            return 0L;
        }

        int factor = rule.getFactor();
        // 验证频率因子是否有效
        if (factor <= 0) {
            Logger2.warn("PeakCutManager", "factor error >> " + factor);
            return 0L;
        }
        // 生成随机数决定是否延迟请求
        int factorNum = random.nextInt(factor);
        if (factorNum == 1) {
            // 随机命中时不延迟
            Logger2.infoWithValue("PeakCutManager", "factorNum >> ", factorNum);
            return 0L;
        }
        // 根据规则计算最终的延迟时间
        int randomMax = rule.getRandomRange();
        // A randomRange of zero or less adds no random extra.
        int randomExtra = randomMax > 0 ? random.nextInt(randomMax) : 0;
        // Default rule at 23:57: 480000 ms to the end, plus 0 to 17999999 ms of random extra.
        return randomExtra + timeSinceLastRequest;

    }

    /**
     * Immutable rule whose values are stored unchecked; invalid windows are caught only when
     * getNextRequestTime reads them.
     */
    private static class PeakCutRule {
        private final long startTime;
        private final long endTime;
        private final int factor;
        private final int randomRange;

        public PeakCutRule(long startTime, long endTime, int factor, int randomRange) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.factor = factor;
            this.randomRange = randomRange;
        }
        private int getRandomRange() {
            return randomRange;
        }
        private long getEndTime() {
            return endTime;
        }
        private int getFactor() {
            return factor;
        }
        private long getStartTime() {
            return startTime;
        }

    }
}
