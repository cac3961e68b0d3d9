/*
 * Records user behaviour events as timestamped entries in string preferences, then reads them back
 * as counts or filtered lists over a sliding time window. The clear-all and vpush-click keys hold
 * comma-separated plain millisecond timestamps. The silent-open and swipe-remove keys hold
 * comma-separated appId:timestamp pairs. The record methods append under the shared lock, and
 * cleanExpiredEvents drops entries older than one day, at most once per day. The count and get
 * methods read without the lock and compare the absolute time difference, so a timestamp ahead of
 * the current clock also falls inside a window.
 */
package app.behavior;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.push.DependencyManager;

import app.util2.NumberParser;
import app.util2.PreferenceUtils;
import app.util2.Logger2;

/**
 * 用户行为特征采集器
 */
public class UserBehaviorFeatureCollector {
    
    /**
     * Every read-append-write of an event string and every trim runs under this lock, so that two
     * concurrent updates cannot overwrite each other's result.
     */
    private final static Object lock = new Object();
    
    /**
     * 清理过期的行为数据（保留最近1天的数据，每天最多清理一次）
     */
    public static void cleanExpiredEvents() {
        long currentTime = System.currentTimeMillis();
        long lastCleanTime = PreferenceUtils.getInstance().getLong("shield_model_last_behavior_clean_time",0L);
        // The absolute difference skips cleaning in both directions. Example: with the last clean
        // at T and the time now at T+3h, the gap of 10800000 ms is under 86400000, so the method
        // returns. On the first call the stored value is 0, so the gap is the whole epoch time and
        // the cleaning runs.
        if(Math.abs(currentTime - lastCleanTime)<86400000L){
            return;
        }
        Logger2.d("UserBehaviorFeatureCollector","clear old data");
        synchronized (lock){
            // Each key must go to the trim method that matches its entry format: plain timestamps
            // here, appId:timestamp pairs in the next two calls.
            trimExpiredEvents("shield_model_clear_all_events", 86400000L);
            trimExpiredEvents("shield_model_vpush_click_events", 86400000L);
            trimExpiredAppEvents("shield_model_silent_open_events", 86400000L);
            trimExpiredAppEvents("shield_model_swipe_remove_events", 86400000L);
        }
        // The clean time is written only after all four trims finish, and outside the lock.
        PreferenceUtils.getInstance().putLong("shield_model_last_behavior_clean_time",currentTime);
    }
    
    /**
     * 裁剪 appId:时间戳 格式事件的过期记录
     * @param key 存储事件的Key
     * @param maxAgeMs 最大保留时间（毫秒）
     */
    private static void trimExpiredAppEvents(String key, long maxAgeMs) {
        // Example with now = 100000000 and maxAgeMs = 86400000: "a:10000000,b:20000000" becomes
        // "b:20000000". Entry a differs by 90000000 and is dropped; entry b differs by 80000000
        // and is kept.
        String timestamps = PreferenceUtils.getInstance().getString(key,"");
        
        if (TextUtils.isEmpty(timestamps)) {
            return;
        }
        
        long cutoffTime = System.currentTimeMillis();
        StringBuilder validTimestamps = new StringBuilder();
        
        String[] times = timestamps.split(",");
        for (String time : times) {
            if(TextUtils.isEmpty(time)){
                continue;
            }
            String[] timeArray = time.split(":");
            // An entry that does not split into exactly two parts, such as one with an extra
            // colon, is left out of the rewritten string.
            if(timeArray.length!=2){
                continue;
            }
            long timestamp = NumberParser.parseLong(timeArray[1]);
            // The name cutoffTime holds the current time, and an entry is kept only while its
            // distance from now is strictly less than maxAgeMs.
            if(Math.abs(cutoffTime - timestamp)<maxAgeMs){
                if (validTimestamps.length() > 0) {
                    validTimestamps.append(",");
                }
                validTimestamps.append(time);
            }
        }
        
        // The string is written back even when nothing expired. If every entry expired, the key
        // becomes the empty string, which all readers treat as no events.
        PreferenceUtils.getInstance().putString(key,validTimestamps.toString());
    }
    
    /**
     * 裁剪纯时间戳格式事件的过期记录
     * @param key 存储事件的Key
     * @param maxAgeMs 最大保留时间（毫秒）
     */
    private static void trimExpiredEvents(String key, long maxAgeMs) {
        // Works like trimExpiredAppEvents, but each comma-separated entry is the timestamp itself.
        String timestamps = PreferenceUtils.getInstance().getString(key,"");
        
        if (TextUtils.isEmpty(timestamps)) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        StringBuilder validTimestamps = new StringBuilder();
        
        String[] times = timestamps.split(",");
        for (String time : times) {
            if(TextUtils.isEmpty(time)){
                continue;
            }
            long timestamp = NumberParser.parseLong(time);
            if(Math.abs(currentTime - timestamp)<maxAgeMs){
                if (validTimestamps.length() > 0) {
                    validTimestamps.append(",");
                }
                validTimestamps.append(time);
            }
        }
        
        // The kept entries stay in their original order, joined without empty items.
        PreferenceUtils.getInstance().putString(key,validTimestamps.toString());
    }
    
    /**
     * 获取最近1小时内的清除全部事件次数
     * @return 清除全部事件次数
     */
    public static int countClearAllEventsInLastHour() {
        // One hour is 60*60*1000 = 3600000 ms. The day-based variants below use 86400000 ms.
        return countRecentEvents("shield_model_clear_all_events", 60L * 60 * 1000);
    }
    
    /**
     * 获取最近1天内的清除全部事件次数
     * @return 清除全部事件次数
     */
    public static int countClearAllEventsInLastDay() {
        return countRecentEvents("shield_model_clear_all_events", 24L * 60 * 60 * 1000);
    }
    
    /**
     * 获取指定时间范围内的事件记录
     * needCount 为 true 时按 appId 汇总次数，格式为 "appId1:3,appId2:4"；
     * 否则返回原始的 appId:时间戳 记录
     */
    private static String getRecentEvents(String key,long duration ,boolean needCount) {
        // Both branches accept only appId:timestamp entries. Entries with the wrong number of
        // parts or outside the window are skipped, and an empty key yields "".
        String timestamps = PreferenceUtils.getInstance().getString(key,"");
        if (TextUtils.isEmpty(timestamps)) {
            return "";
        }
        
        long currentTime = System.currentTimeMillis();
        if(needCount){
            Map<String, Integer> recentSilentOpens = new HashMap<>();
            String[] events = timestamps.split(",");
            for (String eventStr : events) {
                if (!TextUtils.isEmpty(eventStr)) {
                    // 每项数据为appid:timestamp格式,如果在时间范围内
                    // 将同一appid的个数叠加，仍然以appid1:3的方式放在字符串里
                    String[] eventParts =  eventStr.split(":");
                    if(eventParts.length==2){
                        long timestamp = NumberParser.parseLong(eventParts[1]);
                        // Example: with duration 86400000, an entry 3600000 ms old counts, and one
                        // exactly 86400000 ms old does not.
                        if (Math.abs(currentTime - timestamp) < duration) {
                            String appId = eventParts[0];
                            Integer count = recentSilentOpens.get(appId);
                            // A first hit for an appId stores 1, and later hits add one. So
                            // "a:t1,b:t2,a:t3", all recent, gives a=2 and b=1.
                            recentSilentOpens.put(appId,count!=null?count + 1:1);
                        }
                    }
                }
            }
            
            // 将统计结果转换为字符串
            StringBuilder result = new StringBuilder();
            // The output follows HashMap iteration order, which is not fixed. Using the example
            // above, the result could be "a:2,b:1" or "b:1,a:2".
            for (Map.Entry<String, Integer> entry : recentSilentOpens.entrySet()) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(entry.getKey()).append(":").append(entry.getValue());
            }
            
            return result.toString();
        }else {
            StringBuilder recentEventsBuilder = new StringBuilder();
            String[] events = timestamps.split(",");
            for (String eventStr : events) {
                if (!TextUtils.isEmpty(eventStr)) {
                    // 每项数据为appid:timestamp格式,保留在时间范围内的记录
                    String[] eventParts =  eventStr.split(":");
                    if(eventParts.length==2) {
                        long timestamp = NumberParser.parseLong(eventParts[1]);
                        if (Math.abs(currentTime - timestamp) < duration) {
                            if (recentEventsBuilder.length() > 0) {
                                recentEventsBuilder.append(",");
                            }
                            // The entry is copied as stored, so this branch returns a filtered
                            // copy of the raw list rather than counts.
                            recentEventsBuilder.append(eventStr);
                        }
                    }
                }
            }
            
            return recentEventsBuilder.toString();
        }
    }
    
    public static String getSilentOpenEvents(){
        // Returns the raw appId:timestamp entries from the last day.
        return getRecentEvents("shield_model_silent_open_events", 24L * 60 * 60 * 1000 ,false);
    }
    
    public static String getSwipeRemoveEventSummary(){
        // Returns per-appId counts over the last day, in the form appId:count.
        return getRecentEvents("shield_model_swipe_remove_events", 24L * 60 * 60 * 1000 ,true);
    }
    
    /**
     * 获取指定时间范围内的事件匹配次数
     * @param key 存储事件的Key
     * @param durationMs 时间范围（毫秒）
     * @return 匹配次数
     */
    private static int countRecentEvents(String key, long durationMs) {
        // Example: "1000,2000" read at now = 3000000 with durationMs = 3600000 gives 2, because
        // both differences are under one hour.
        String timestamps = PreferenceUtils.getInstance().getString(key,"");
        if (TextUtils.isEmpty(timestamps)) {
            return 0;
        }
        
        String[] times = timestamps.split(",");
        
        long currentTime = System.currentTimeMillis();
        int count = 0;
        for (String time : times) {
            if(TextUtils.isEmpty(time)){
                continue;
            }
            long timestamp = NumberParser.parseLong(time);
            // Entries are counted without being removed, so the stored string only shrinks when
            // cleanExpiredEvents runs.
            if(Math.abs(currentTime - timestamp)<durationMs){
                count++;
            }
        }
        
        return count;
    }
    
    /**
     * 获取最近1小时内的vpush点击事件次数
     * @return vpush点击事件次数
     */
    public static int countVpushClickEventsInLastHour() {
        return countRecentEvents("shield_model_vpush_click_events", 60L * 60 * 1000);
    }
    
    /**
     * 获取最近1天内的vpush点击事件次数
     * @return vpush点击事件次数
     */
    public static int countVpushClickEventsInLastDay() {
        return countRecentEvents("shield_model_vpush_click_events", 24L * 60 * 60 * 1000);
    }
    
    /**
     * record user clear all event
     */
    public static void recordClearAllEvent() {
        synchronized (lock){
            // Appends the current time in milliseconds to the comma list. The string keeps growing
            // between cleanings.
            String timestamps = PreferenceUtils.getInstance().getString("shield_model_clear_all_events","");
            String currentTime = String.valueOf(System.currentTimeMillis());
            
            if (!TextUtils.isEmpty(timestamps)) {
                timestamps = timestamps + "," + currentTime;
            } else {
                timestamps = currentTime;
            }
            
            PreferenceUtils.getInstance().putString("shield_model_clear_all_events",timestamps);
        }
    }
    
    /**
     * record app silent open event
     */
    public static void recordSilentOpenEvent(String packageName) {
        // An empty package name, or a package with no appId, records nothing.
        if(TextUtils.isEmpty(packageName)){
           return;
        }
        // The appId is resolved before taking the lock, so the lookup does not hold up other
        // writers.
        final String appId = DependencyManager.getInstance().getChannelManager().getAppId(packageName);
        Logger2.e("UserBehaviorFeatureCollector","recordSilentOpenEvent appId:",appId, " pkg:",packageName);
        if (TextUtils.isEmpty(appId)) {
            Logger2.e("UserBehaviorFeatureCollector", "not need record because of no appid, can not find appId for pkg:", packageName);
            return;
        }
        synchronized (lock){
            String timestamps = PreferenceUtils.getInstance().getString("shield_model_silent_open_events","");
            // Each entry is appId:millis. This is the format that trimExpiredAppEvents and
            // getRecentEvents split on the colon.
            String currentTime = appId + ":" + System.currentTimeMillis();
            if (!TextUtils.isEmpty(timestamps)) {
                timestamps = timestamps + "," + currentTime;
            } else {
                timestamps = currentTime;
            }
            PreferenceUtils.getInstance().putString("shield_model_silent_open_events",timestamps);
        }
    }
    
    /**
     * record app swipe remove event
     */
    public static void recordSwipeRemoveEvent(String packageName) {
        if(TextUtils.isEmpty(packageName)){
            return;
        }
        // Same flow as recordSilentOpenEvent, writing to the swipe-remove key.
        final String appId = DependencyManager.getInstance().getChannelManager().getAppId(packageName);
        if (TextUtils.isEmpty(appId)) {
            Logger2.e("UserBehaviorFeatureCollector","not need recordSwipeRemoveEvent because of no appid：",packageName);
            return;
        }
        synchronized (lock){
            String timestamps = PreferenceUtils.getInstance().getString("shield_model_swipe_remove_events","");
            String currentTime = appId + ":" + System.currentTimeMillis();
            if (!TextUtils.isEmpty(timestamps)) {
                timestamps = timestamps + "," + currentTime;
            } else {
                timestamps = currentTime;
            }
            PreferenceUtils.getInstance().putString("shield_model_swipe_remove_events",timestamps);
        }
    }
    
    /**
     * record vpush click event
     */
    public static void recordVpushClickEvent() {
        synchronized (lock){
            // Same append pattern as recordClearAllEvent, writing to the vpush-click key.
            String timestamps = PreferenceUtils.getInstance().getString("shield_model_vpush_click_events","");
            String currentTime = String.valueOf(System.currentTimeMillis());
            
            if (!TextUtils.isEmpty(timestamps)) {
                timestamps = timestamps + "," + currentTime;
            } else {
                timestamps = currentTime;
            }
            
            PreferenceUtils.getInstance().putString("shield_model_vpush_click_events",timestamps);
        }
    }
}
