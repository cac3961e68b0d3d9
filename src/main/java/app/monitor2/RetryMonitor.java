/*
 * Counts retries between successes, keeping its state in MonitorConfigStore so it persists outside
 * this object. Each params callback, unless a success was already recorded today, raises the
 * stored retry count, records the seconds since the previous retry and reports. onState records a
 * success: it resets the counters, stamps today's date, and tells markDone whether to remove
 * today's retry records or only flag them, depending on whether the retry gap spanned a day.
 */
package app.monitor2;

import android.content.Context;

import java.util.Map;

import app.monitor.MonitorConfigStore;
import app.monitor.MonitorUtils;
import app.util2.DateUtils2;

/**
 * 重试频率
 */
public class RetryMonitor extends BaseMonitor implements MonitorCallback {

    private int count;
    private long interval;
    private String reType;

    public RetryMonitor(Context context) {
        super(context);
    }

    /**
     * Whole seconds: values under 1000 ms give 0, and anything else is divided by 1000.
     */
    private long toSeconds(long milliseconds) {
        if (milliseconds < 1000) {
            return 0;
        }
        return milliseconds / 1000;
    }

    private boolean isRetriedToday() {
        String retryDate = MonitorConfigStore.getInstance().getString("retry_suc_date", "");
        return DateUtils2.getCurrentDate("yyyyMMdd").equals(retryDate);
    }

    private void tryRetry(Map<String, String> params) {
        long timeStampSecond = toSeconds(System.currentTimeMillis());
        long retrySt = MonitorConfigStore.getInstance().getLong("retry_st", 0);

        count = MonitorConfigStore.getInstance().getInt("retry_count", 0);
        // A retry counts only when the current second is later than the stored last retry, so two
        // retries in the same second count once. The first retry, with a stored retry_st of 0,
        // reports an interval of 0.
        if ((retrySt >= 0) && (timeStampSecond > retrySt)) {
            interval = (retrySt == 0) ? 0 : (timeStampSecond - retrySt);
            count++;
            reType = MonitorUtils.getParam("re_type", params, "0");

            MonitorConfigStore.getInstance().putLong("retry_st", timeStampSecond);
            MonitorConfigStore.getInstance().putInt("retry_count", count);
            MonitorConfigStore.getInstance().putLong("retry_interval", interval);
            report();
        }
    }

    @Override
    public void onParams(Map<String, String> params) {
        if (isRetriedToday()) {
            return;
        }
        tryRetry(params);
    }

    @Override
    public void onState(int state) {
        interval = MonitorConfigStore.getInstance().getLong("retry_interval", 0);
        long retrySt = MonitorConfigStore.getInstance().getLong("retry_st", 0);
        // duration is retrySt minus DateUtils2.getDateSeconds of retrySt's date string. If the
        // interval still reaches 86400 after subtracting it, markDone only flags the first record
        // instead of removing them. For example, interval 100000 with duration 10000 gives 90000,
        // so the record is flagged; interval 90000 gives 80000, so the records are removed.
        Boolean isDone = true;

        if (interval >= 86400L) {
            String retryDate = DateUtils2.getDateString(retrySt);
            long retryDateZero = DateUtils2.getDateSeconds(retryDate);
            long duration = retrySt - retryDateZero;
            if ((interval - duration) >= 86400L) {
                isDone = false;
            }
        }

        MonitorConfigStore.getInstance().putLong("retry_st", 0);
        MonitorConfigStore.getInstance().putInt("retry_count", 0);
        MonitorConfigStore.getInstance().putLong("retry_interval", 0);

        // Stamping today's date makes onParams ignore retries for the rest of the day.
        MonitorConfigStore.getInstance().putString("retry_suc_date", DateUtils2.getCurrentDate("yyyyMMdd"));
        markDone(getEventId(), isDone);
    }

    @Override
    public String buildKey(Map<String, String> params) {
        // The key is today's date, so each retry on the same day overwrites one stored record.
        return DateUtils2.getCurrentDate("yyyyMMdd");
    }

    @Override
    public Map<String, String> fillExtras(Map<String, String> params) {
        params.put("count", String.valueOf(count));
        params.put("interval", String.valueOf(interval));
        params.put("re_type", reType);
        // Reports carry is_done "2", while markDone writes "1" when it flags a record.
        params.put("is_done", "2");
        return params;
    }

    @Override
    public String getEventId() {
        return "00008|050";
    }
}
