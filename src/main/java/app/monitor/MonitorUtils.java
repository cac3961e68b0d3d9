/*
 * Helpers for monitor uploads: a random daily upload time, deduplication of records into events,
 * key joining, parameter lookup and debug logging of events.
 */
package app.monitor;

import com.vivo.analytics.single.SingleEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.util2.DateUtils2;
import app.util2.Logger2;
import push.security.SecurityStrategyManager;

public class MonitorUtils {
    private static long uploadTime;

    /**
     * Zeroes hour of day, minute and second (milliseconds stay), then adds a random fraction of
     * 86,400,000 ms, one day, so a random value of 0.5 gives about noon today.
     */
    private static long nextUploadTime() {
        Calendar instance = Calendar.getInstance();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        return (long) (((double) instance.getTimeInMillis()) + (Math.random() * 8.64E7d));
    }

    /**
     * Keeps the first record per non-empty key plus every empty-key record, and drops null keys,
     * e.g. keys a, a, "", "" give three events.
     */
    public static List<SingleEvent> distinctEvents(List<MonitorRecord> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<SingleEvent> arrayList = new ArrayList();
        Set hashSet = new HashSet();
        for (MonitorRecord monitorRecord : list) {
            if (monitorRecord.key == null || (!monitorRecord.key.isEmpty() && !hashSet.add(monitorRecord.key))) {
                continue;
            }
            arrayList.add(monitorRecord.event);
        }
        return arrayList;
    }

    /**
     * Appends each non-empty part with a trailing "_", e.g. ("a", null, "b") gives "a_b_"; input
     * with only empty parts gives "".
     */
    public static String joinKeys(String... strArr) {
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : strArr) {
            if (str != null && !str.isEmpty()) {
                stringBuilder.append(str);
                stringBuilder.append("_");
            }
        }
        return stringBuilder.toString();
    }

    public static long getUploadTime() {
        // The cached time is reused on the same day; the first call on a new day draws a new one.
        if (isSameDay(uploadTime)) {
            return uploadTime;
        }
        uploadTime = nextUploadTime();
        return uploadTime;
    }

    /**
     * map must be non-null; a key mapped to null returns null rather than the default.
     */
    public static String getParam(String str, Map<String, String> map, String str2) {
        return map.containsKey(str) ? map.get(str) : str2;
    }

    private static boolean isSameDay(long j) {
        return DateUtils2.today().equals(DateUtils2.formatDay(j / 1000));
    }

    public static void logEvent(String str, Map<String, String> map) {
        if (Logger2.isDebug() && map != null && SecurityStrategyManager.getInstance().isClickReportAllowed()) {
            Logger2.debug("monitorIndex", "\u65e5\u5fd7\u4e8b\u4ef6" + str + ":" + new JSONObject(map).toString());
        }
    }
}
