/*
 * Appends one JSON entry for a successful query to the update_query_success cache string: the
 * manual flag, the start and end times, and per-model update flags from
 * ReportHelper.toUpdateInfoJson.
 */
package com.vivo.modelsdk.common.report;

import com.vivo.modelsdk.common.prefs.SharedPrefsManager;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class QuerySuccessTask implements Runnable {
    final ReportHelper owner;
    final ModelQueryTask.QueryTaskStats result;
    final List updateInfos;

    QuerySuccessTask(ReportHelper reportHelper, ModelQueryTask.QueryTaskStats queryTaskStats, List list) {
        this.owner = reportHelper;
        this.result = queryTaskStats;
        this.updateInfos = list;
    }

    public final void run() {
        // Unlike the start tasks, this task runs no daily check, because
        // ReportHelper.reportQueryResult has already run it on the caller's thread before queueing
        // the task.
        synchronized (ReportHelper.class) {
            String old = SharedPrefsManager.getInstance().getString("update_query_success", "");
            StringBuilder stringBuilder = new StringBuilder(old);
            if (!old.equals("")) {
                stringBuilder.append("###");
            }
            Map<String, Object> params = new HashMap<>();
            // Numbers are stored as strings, so a manual query gives "is_manual":"1".
            params.put("is_manual", "" + (result.isManualQuery() ? 1 : 0));
            params.put("start_time", "" + result.getStartTime());
            params.put("end_time", "" + result.getEndTime());
            params.put("models_info", ReportHelper.toUpdateInfoJson(updateInfos));
            stringBuilder.append(new JSONObject(params).toString());
            SharedPrefsManager.getInstance().putString("update_query_success", stringBuilder.toString());
        }
    }
}
