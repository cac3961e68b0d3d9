/*
 * Flushes the four cached report strings at most once per calendar day. It holds the
 * ReportHelper.class monitor, which every caching task also holds, and compares today's yyyy-MM-dd
 * string with the stored last_report_day and checks has_report. If either says a flush is due,
 * each non-empty cache key is sent to the configured reporter under its own event id and then
 * removed. The day and the flag are written last.
 */
package com.vivo.modelsdk.common.report;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.prefs.SharedPrefsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

final class DailyReportTask implements Runnable {
    final ReportHelper owner;

    DailyReportTask(ReportHelper reportHelper) {
        this.owner = reportHelper;
    }

    // Sends all cached report data when the day has changed or nothing was reported yet.
    public final void run() {
        synchronized (ReportHelper.class) {
            // Days are compared as formatted strings, so a flush is due as soon as the date string
            // changes; a report at 23:59 and a check two minutes later fall on different days.
            String todayTime = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTimeInMillis());
            // With today as the default, a device with no stored day never flushes on the date
            // test alone, and only has_report can trigger that first flush.
            String lastReportDay = SharedPrefsManager.getInstance().getString("last_report_day", todayTime);
            boolean hasReport = SharedPrefsManager.getInstance().getBoolean("has_report");
            if (!todayTime.equals(lastReportDay) || !hasReport) {
                Logger.debug("ReportHelper", "reportAllAfter24Hours()");
                // Re-entering the class monitor this thread already holds is allowed in Java and
                // adds no waiting.
                synchronized (ReportHelper.class) {
                    Map<String, String> params = new HashMap<>();
                    String data = SharedPrefsManager.getInstance().getString("update_query_start", "");
                    Logger.debug("ReportHelper", "on reportQueryStart(),data=" + data);
                    if (!"".equals(data)) {
                        params.put("models_data", data);
                        // The whole stored string, with entries joined by ###, goes out as one
                        // models_data value. The key is removed only after report returns, so if
                        // report throws, the cache stays for the next attempt.
                        ModelSdkConfig.getInstance().getReporter().report("S780|10002", params);
                        SharedPrefsManager.getInstance().remove("update_query_start");
                    }
                    params = new HashMap<>();
                    data = SharedPrefsManager.getInstance().getString("update_query_success", "");
                    Logger.debug("ReportHelper", "on reportQuerySuccess(),data=" + data);
                    if (!"".equals(data)) {
                        params.put("models_data", data);
                        ModelSdkConfig.getInstance().getReporter().report("S780|10003", params);
                        SharedPrefsManager.getInstance().remove("update_query_success");
                    }
                    params = new HashMap<>();
                    data = SharedPrefsManager.getInstance().getString("download_start", "");
                    Logger.debug("ReportHelper", "on reportDownloadStart(),data=" + data);
                    if (!"".equals(data)) {
                        params.put("models_data", data);
                        ModelSdkConfig.getInstance().getReporter().report("S780|10005", params);
                        SharedPrefsManager.getInstance().remove("download_start");
                    }
                    params = new HashMap<>();
                    data = SharedPrefsManager.getInstance().getString("download_success", "");
                    Logger.debug("ReportHelper", "on reportDownloadSuccess(),data=" + data);
                    if (!"".equals(data)) {
                        params.put("models_data", data);
                        ModelSdkConfig.getInstance().getReporter().report("S780|10006", params);
                        SharedPrefsManager.getInstance().remove("download_success");
                    }
                }
                // This is reached only after all four keys are handled, so if anything above
                // throws, the day is not recorded and the next check tries again.
                SharedPrefsManager.getInstance().putString("last_report_day", todayTime);
                SharedPrefsManager.getInstance().putBoolean("has_report");
            }
        }
    }
}
