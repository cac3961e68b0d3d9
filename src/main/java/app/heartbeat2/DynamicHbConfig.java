/*
 * Holds the tunable parameters of a dynamic heartbeat strategy, read once from a JSON string whose
 * values are all numeric strings. The constructor parses every key. A missing key or a non-numeric
 * value makes the whole object fall back to setDefaults, while a null or empty string leaves every
 * field at zero. Each getter then swaps in the same built-in value whenever the stored one is out
 * of range, so an unparsed or non-positive field reads back as its default.
 */
package app.heartbeat2;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class DynamicHbConfig implements DynamicHbStrategy {
    private long firstHbInterval; //firstHbTime
    private long hbStep;
    private long minInterval;
    private long maxInterval;
    /**
     * Copied from the JSON as is, without the multiplication by 1000 that the four interval fields
     * get.
     */
    private long maxStorageTime; //netInfMaxStorageTime
    private int successTryCount;
    private int maxRecordCount;


    /**
     * Parsing stops at the first bad key, and setDefaults then overwrites the fields already
     * assigned, so a partly parsed config is never kept. Example: "firstHbInterval":"300" gives
     * 300000 ms.
     */
    public DynamicHbConfig(String str){
        if (!TextUtils.isEmpty(str)){
            try{
                // intervals arrive in seconds and are stored in milliseconds
                JSONObject obj = new JSONObject(str);
                String firstHbTimeStr = obj.getString("firstHbInterval");
                firstHbInterval= Long.parseLong(firstHbTimeStr)*1000;
                String hbStepStr = obj.getString("hbStep");
                hbStep = Long.parseLong(hbStepStr)*1000;
                String minIntervalStr = obj.getString("minInterval");
                minInterval = Long.parseLong(minIntervalStr)*1000;
                String maxIntervalStr = obj.getString("maxInterval");
                maxInterval = Long.parseLong(maxIntervalStr)*1000;
                String maxStorageTimeStr = obj.getString("maxStorageTime");
                // Unlike the intervals above, this value is not scaled by 1000.
                maxStorageTime = Long.parseLong(maxStorageTimeStr);
                String successTryCountStr = obj.getString("successTryCount");
                successTryCount =Integer.parseInt(successTryCountStr);
                String maxRecordCountStr = obj.getString("maxRecordCount");
                maxRecordCount = Integer.parseInt(maxRecordCountStr);
            }catch (JSONException | NumberFormatException e){
                Logger2.log("config parse err, create default config"+e.getMessage());
                setDefaults();
            }
        }
    }

    /**
     * Uses the same values the getters fall back to, so both failure paths read back identically
     * through the getters.
     */
    private void setDefaults() {
        firstHbInterval = 260000L;
        hbStep = 20000L;
        minInterval = 140000L;
        maxInterval = 860000L;
        maxStorageTime = 86400000L;
        successTryCount = 2;
        maxRecordCount = 10;
    }

    @Override
    public long getHbStep() {
        // Zero or negative, including the all-zero state left by an empty string, yields the same
        // 20000 ms that setDefaults stores.
        if (hbStep > 0) {
            return hbStep;
        } else {
            return 20000L;
        }
    }

    @Override
    public long getFirstHbInterval() {
        if (firstHbInterval > 0) {
            return firstHbInterval;
        } else {
            return 260000L;
        }
    }

    @Override
    public int getSuccessTryCount() {
        // Zero is accepted here, unlike the interval getters, which require a positive value.
        if (successTryCount >= 0) {
            return successTryCount;
        } else {
            return 2;
        }
    }

    @Override
    public long getMaxStorageTime() {
        if (maxStorageTime > 0) {
            return maxStorageTime;
        } else {
            return 86400000L;
        }
    }

    @Override
    public long getMinInterval() {
        if (minInterval > 0) {
            return minInterval;
        } else {
            return 140000L;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DynamicHbConfig that = (DynamicHbConfig) o;
        // Compares stored fields, not getter results. An empty-string config holds all zeros and
        // is therefore unequal to a defaulted one, even though their getters return the same
        // values.
        return firstHbInterval == that.firstHbInterval && hbStep == that.hbStep && minInterval == that.minInterval && maxInterval == that.maxInterval && maxStorageTime == that.maxStorageTime && successTryCount == that.successTryCount && maxRecordCount == that.maxRecordCount;
    }

    @Override
    public int getMaxRecordCount() {
        // As with successTryCount, zero is kept and only a negative value falls back.
        if (maxRecordCount >= 0) {
            return maxRecordCount;
        } else {
            return 10;
        }
    }

    @Override
    public long getMaxInterval() {
        if (maxInterval > 0) {
            return maxInterval;
        } else {
            return 860000L;
        }
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields that equals compares, keeping the two consistent.
        return Objects.hash(firstHbInterval, hbStep, minInterval, maxInterval, maxStorageTime, successTryCount, maxRecordCount);
    }

    @Override
    public String toString() {
        return "DynamicHbConfig{" +
                "mFirstHbTime=" + firstHbInterval +
                ", mHbStep=" + hbStep +
                ", mMinHbTime=" + minInterval +
                ", mMaxHbTime=" + maxInterval +
                ", mNetInfoMaxStorageTime=" + maxStorageTime +
                ", mSuccessTryCount=" + successTryCount +
                ", mMaxRecordCount=" + maxRecordCount +
                '}';
    }
}
