/*
 * Appends one JSON entry describing a finished download to the download_success cache string,
 * under the ReportHelper.class lock so that concurrent appends do not overwrite each other.
 */
package com.vivo.modelsdk.common.report;

import com.vivo.modelsdk.common.prefs.SharedPrefsManager;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class DownloadSuccessTask implements Runnable {
    final ReportHelper owner;
    final ModelUpdateInfo info;

    DownloadSuccessTask(ReportHelper reportHelper, ModelUpdateInfo modelUpdateInfo) {
        this.owner = reportHelper;
        this.info = modelUpdateInfo;
    }

    public final void run() {
        // Reading, appending and writing back must happen under one lock, or two tasks could read
        // the same old string and one entry would be lost.
        synchronized (ReportHelper.class) {
            String old = SharedPrefsManager.getInstance().getString("download_success", "");
            StringBuilder stringBuilder = new StringBuilder(old);
            // An empty cache gives just {...}, while a cache holding A gives A###{...}.
            if (!old.equals("")) {
                stringBuilder.append("###");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("model_id", info.getModelId());
            params.put("level", info.level);
            params.put("origin_version", "" + info.originVersion);
            params.put("target_version", info.version);
            params.put("deployId", info.deployId);
            params.put("hash", info.hash);
            params.put("wait_time", info.waitTime);
            stringBuilder.append(new JSONObject(params).toString());
            SharedPrefsManager.getInstance().putString("download_success", stringBuilder.toString());
        }
    }
}
