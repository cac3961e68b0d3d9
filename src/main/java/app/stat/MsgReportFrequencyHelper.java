/*
 * Counts message uploads per type and over-limit events per package in one preference store, and
 * sends the over-limit summary at most once per calendar day. Over-limit counts are kept as a
 * single "pkg,count;" string, which recordOutOfLimit parses, increments and writes back. Reading
 * an upload count first calls reportOutOfLimit, which may send the summary, clears the store and
 * stamps today's date.
 */
package app.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.monitor.MonitorUtils;

import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.PreferenceStore;

import app.message.OfflineMessage;

import app.report6.ReportManager;

/**
 * 记录消息上报次数及超限次数，超限信息每天最多上报1次
 */
public class MsgReportFrequencyHelper {

    /**
     * The holder class gives lazy, thread-safe creation through class initialization, without
     * locking.
     */
    private static class InstanceHolder {
        static MsgReportFrequencyHelper instance = new MsgReportFrequencyHelper();
    }

    public static MsgReportFrequencyHelper getInstance() {
        return MsgReportFrequencyHelper.InstanceHolder.instance;
    }

    private MsgReportFrequencyHelper() {
    }

    public void recordOutOfLimit(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // Example: the stored string "a,2;b,1;" with pkgName "a" parses to {a=2, b=1}, becomes
        // {a=3, b=1} and is written back as "a,3;b,1;", in HashMap iteration order.
        Map<String, Integer> outOfLimit = new HashMap<>();
        String preInfo = store.getString("msgs_out_of_limit", null);
        if (!TextUtils.isEmpty(preInfo)) {
            String[] entry = preInfo.split(";");
            for (String field : entry) {
                parseOutOfLimitEntry(outOfLimit, field);
            }
        }

        if (outOfLimit.containsKey(pkgName)) {
            outOfLimit.put(pkgName, outOfLimit.get(pkgName) + 1);
        } else {
            outOfLimit.put(pkgName, 1);
        }
        saveOutOfLimit(outOfLimit);
    }

    private void parseOutOfLimitEntry(Map<String, Integer> map, String field) {
        if (!TextUtils.isEmpty(field)) {
            try {
                // A limit of 2 keeps everything after the first comma as the count, so "a,1,2"
                // fails to parse and is logged and skipped. Entries with a count of 0 or less are
                // dropped.
                String[] subField = field.split(",", 2);
                if (subField != null && subField.length == 2) {
                    String key = subField[0];
                    Integer val = Integer.parseInt(subField[1]);
                    if (!TextUtils.isEmpty(key) && val > 0) {
                        map.put(key, val);
                    }
                }
            } catch (Exception e) {
                Logger2.printException(TAG, e);
            }
        }
    }

    private void saveOutOfLimit(Map<String, Integer> outOfLimit) {
        // An empty map writes nothing, which leaves the previous string in place.
        if (outOfLimit != null && !outOfLimit.isEmpty()) {
            Set<String> keys = outOfLimit.keySet();
            StringBuilder builder = new StringBuilder();
            for (String key : keys) {
                builder.append(key).append(",").append(outOfLimit.get(key)).append(";");
            }
            store.putString("msgs_out_of_limit", builder.toString());
        }
    }

    public void reportOutOfLimit(Context context) {
        //一天上报一次，在代码里判断
        if (isUploadedToday()) {
            return;
        }

        // Reporting also waits until the time from MonitorUtils.getUploadTime() has passed, and
        // until then records keep building up.
        if (System.currentTimeMillis() < MonitorUtils.getUploadTime()) {
            return;
        }

        String outOfLimit = store.getString("msgs_out_of_limit", null);
        // The clear that follows this block runs whether or not a summary was sent, and the date
        // is written after the clear.
        if (!TextUtils.isEmpty(outOfLimit)) {
            //仅当存在超限信息时才上报
            HashMap<String, String> map = new HashMap<>();
            map.put("info", outOfLimit);
            OfflineMessage msg = new OfflineMessage(OutOfLimit_EventId, map);
            ReportManager.getInstance().reportMessage(msg);
        }

        //上报后，清空记录
        store.clear();
        //更新上报日期
        store.putString("latest_upload_date", DateUtils2.getCurrentDate());
    }

    private boolean isUploadedToday() {
        String date_now = DateUtils2.getCurrentDate();
        String date_latest_upload = store.getString("latest_upload_date", null);
        // A null current date never matches, so a null date never blocks reporting.
        return date_now != null && date_now.equals(date_latest_upload);
    }

    /**
     * Each read first runs reportOutOfLimit, which may clear the store before the count is read.
     */
    public int getUploadCount(String type, Context context) {
        //顺带上报超限
        reportOutOfLimit(context);

        try {
            return store.getInt(type, 0);
        } catch (Exception e) {
            Logger2.printException(TAG, e);
            return 0;
        }
    }

    /**
     * A missing count starts at 0, and a stored 4 is saved as 5. Because it goes through
     * getUploadCount, this call may also send the daily over-limit summary.
     */
    public void increaseUploadCount(String type, Context context) {
        try {
            int count = getUploadCount(type, context);
            store.putInt(type, ++count);
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
    }

    public void clearUploadCount(Context context) {
        // Initializes the shared store with the context and a fixed preference name; every other
        // method reads and writes through this store.
        store.init(context, "com.vivo.push.msg_upload_count");
    }

    private static final String TAG = "MsgReportFrequencyHelper";
    private static final String OutOfLimit_EventId = "00032|050";
    /**
     * There is one store per helper instance, and since the helper is a singleton, every method
     * works on the same preferences.
     */
    private PreferenceStore store = new PreferenceStore();
}
