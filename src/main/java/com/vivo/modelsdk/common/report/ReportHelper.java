/*
 * Entry point for model query and download reporting, and each public method returns at once when
 * reporting is disabled in ModelSdkConfig. Start events and successful results are appended to
 * cached strings by tasks on a shared thread pool. Failed results are sent to the reporter
 * immediately. DailyReportTask sends the cached strings together when the date changes, and every
 * task and the daily flush serialize on the ReportHelper.class monitor.
 */
package com.vivo.modelsdk.common.report;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgrademode.DownloadResultCode;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryTask;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportHelper {

    private final static String TAG = "ReportHelper";
    private static ThreadPoolExecutor executor;

    public static ReportHelper getInstance() {
        // The holder class is loaded on the first call, so the instance and the static executor it
        // sets up are created lazily and once.
        return SingletonHolder.instance;
    }

    /**
     * Builds [{"model_id": id}, ...] with one element per id in list order; a null or empty list
     * yields [].
     */
    static JSONArray toModelIdJson(List<String> idList) {
        JSONArray array = new JSONArray();

        if (idList != null && idList.size() > 0) {
            for (String modelId : idList) {
                JSONObject object = new JSONObject();
                boolean valid = true;
                try {
                    object.put("model_id", modelId);
                } catch (JSONException e) {
                    valid = false;
                }
                if (valid) {
                    array.put(object);
                } else {
                    // If put fails, null takes that position, so the array length still matches
                    // the input list.
                    array.put(null);
                }
            }
        }
        return array;
    }

    /**
     * Works like toModelIdJson, but each element also carries need_update as 1 or 0, so a model
     * needing an update gives {"model_id":"a","need_update":1}.
     */
    static JSONArray toUpdateInfoJson(List<ModelUpdateInfo> updateInfoList) {
        JSONArray array = new JSONArray();

        if (updateInfoList != null && updateInfoList.size() > 0) {
            for (ModelUpdateInfo info : updateInfoList) {
                JSONObject object = new JSONObject();
                boolean valid = true;
                try {
                    object.put("model_id", info.getModelId());
                    object.put("need_update", info.needUpdate ? 1 : 0);
                } catch (JSONException e) {
                    valid = false;
                }
                if (valid) {
                    array.put(object);
                } else {
                    array.put(null);
                }
            }
        }
        return array;
    }

    private static final class SingletonHolder {
        private static ReportHelper instance = new ReportHelper();
    }

    private ReportHelper() {
        // Five core and five maximum threads with an unbounded queue mean the pool never grows
        // past five threads and extra tasks wait in the queue. With core timeout enabled, idle
        // threads exit after 60 seconds.
        executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    public final void reportQueryStart2(List<ModelQueryInfo> queryList) {
        if(!ModelSdkConfig.getInstance().isReportEnabled()){
            return;
        }
        executor.execute(new QueryStartTask(this, queryList));
    }

    public final void reportQueryResult(QueryResultCode resultCode, List<ModelUpdateInfo> updateInfoList, ModelQueryTask.QueryTaskStats queryData) {
        if(!ModelSdkConfig.getInstance().isReportEnabled()){
            return;
        }
        // Runs the daily flush on the caller's thread, so this call can block on the shared lock
        // and send up to four reports before returning.
        tryReportAfter24Hours(false);
        if (resultCode.isSuccess()) {
            executor.execute(new QuerySuccessTask(this, queryData, updateInfoList));
        } else {
            Map<String, String> reportMapFail = new HashMap<>();
            reportMapFail.put("error_code", "" + resultCode.getCode());
            reportMapFail.put("is_manual", "" + (queryData.isManualQuery() ? 1 : 0));
            reportMapFail.put("start_time", "" + queryData.getStartTime());
            reportMapFail.put("end_time", "" + queryData.getEndTime());
            reportMapFail.put("models_info", toModelIdJson(queryData.getQueryIds()).toString());
            ModelSdkConfig.getInstance().getReporter().report("S780|10004", reportMapFail);
        }
    }

    public final void reportDownloadStart2(ModelUpdateInfo info) {
        if(!ModelSdkConfig.getInstance().isReportEnabled()){
            return;
        }
        executor.execute(new DownloadStartTask(this, info));
    }

    public final void reportDownloadResult(DownloadResultCode resultCode, ModelUpdateInfo info) {
        if(!ModelSdkConfig.getInstance().isReportEnabled()){
            return;
        }
        tryReportAfter24Hours(false);
        if (resultCode.isSuccess()) {
            executor.execute(new DownloadSuccessTask(this, info));
        } else {
            Map<String, String> reportMapFail = new HashMap<>();
            reportMapFail.put("model_id", info.getModelId());
            reportMapFail.put("level", "" + info.level);
            reportMapFail.put("origin_version", "" + info.originVersion);
            reportMapFail.put("target_version", "" + info.version);
            reportMapFail.put("deployId", info.deployId);
            reportMapFail.put("hash", info.hash);
            reportMapFail.put("wait_time", "" + info.waitTime);
            reportMapFail.put("error_code", "" + resultCode.getCode());
            ModelSdkConfig.getInstance().getReporter().report("S780|10007", reportMapFail);
        }
    }

    /**
     * Pass true to queue the check on the executor; false runs it on the calling thread, which
     * then waits for the lock and any sends. Despite the name, the test is whether the date string
     * changed, not whether 24 hours passed.
     */
    public final void tryReportAfter24Hours(boolean runAsync) {
        Logger.debug(TAG, "tryToReportAfter24Hours()");
        if(!ModelSdkConfig.getInstance().isReportEnabled()){
            return;
        }
        DailyReportTask reportTask = new DailyReportTask(this);
        if (runAsync) {
            executor.execute(reportTask);
        } else {
            reportTask.run();
        }
    }
}
