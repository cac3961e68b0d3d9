/*
 * Appends a {"model_id": ...} JSON entry for a started download to the download_start cache string
 * in shared preferences, after first giving the daily flush a chance to run.
 */
package com.vivo.modelsdk.common.report;

import com.vivo.modelsdk.common.prefs.SharedPrefsManager;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class DownloadStartTask implements Runnable {
    final ReportHelper owner;
    final ModelUpdateInfo info;

    DownloadStartTask(ReportHelper reportHelper, ModelUpdateInfo modelUpdateInfo) {
        this.owner = reportHelper;
        this.info = modelUpdateInfo;
    }

    public final void run() {
        // Runs the daily check synchronously on this worker thread before appending, so a previous
        // day's cache is sent before today's entry joins it.
        owner.tryReportAfter24Hours(false);
        synchronized (ReportHelper.class) {
            String old = SharedPrefsManager.getInstance().getString("download_start", "");
            StringBuilder stringBuilder = new StringBuilder(old);
            if (!old.equals("")) {
                stringBuilder.append("###");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("model_id", info.getModelId());
            stringBuilder.append(new JSONObject(params).toString());
            SharedPrefsManager.getInstance().putString("download_start", stringBuilder.toString());
        }
    }
}
