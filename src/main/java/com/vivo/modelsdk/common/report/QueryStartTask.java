/*
 * Records the start of a model query by appending the queried model ids as one JSON entry to the
 * update_query_start cache string, after running the daily flush check on the worker thread.
 */
package com.vivo.modelsdk.common.report;

import com.vivo.modelsdk.common.prefs.SharedPrefsManager;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class QueryStartTask implements Runnable {
    final ReportHelper owner;
    final List queryList;

    QueryStartTask(ReportHelper reportHelper, List list) {
        this.owner = reportHelper;
        this.queryList = list;
    }

    public final void run() {
        owner.tryReportAfter24Hours(false);
        synchronized (ReportHelper.class) {
            String old = SharedPrefsManager.getInstance().getString("update_query_start", "");
            StringBuilder stringBuilder = new StringBuilder(old);
            // cached entries are separated by "###"
            if (!old.equals("")) {
                stringBuilder.append("###");
            }
            Map<String, Object> params = new HashMap<>();
            List<String> modelIds = new ArrayList<>();
            // A null list still produces an entry, with models_info as an empty array.
            if (queryList != null) {
                // Elements must be ModelQueryInfo; any other type fails here with
                // ClassCastException.
                for (ModelQueryInfo info : (List<ModelQueryInfo>) queryList) {
                    modelIds.add(info.getModelId());
                }
            }
            // Ids a and b give {"models_info":[{"model_id":"a"},{"model_id":"b"}]}.
            params.put("models_info", ReportHelper.toModelIdJson(modelIds));
            stringBuilder.append(new JSONObject(params).toString());
            SharedPrefsManager.getInstance().putString("update_query_start", stringBuilder.toString());
        }
    }
}
