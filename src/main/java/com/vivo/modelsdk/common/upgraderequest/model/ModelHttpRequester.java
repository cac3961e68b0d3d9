/*
 * Turns a batch of model queries into one JSON request body and parses the server's reply into
 * update records. buildRequestBody sends one entry per query info, holding its model id and
 * deployed version. parseResponse first indexes the inherited queryInfos by model id. It then
 * matches each returned functionKey against that index to find the local version, and from the two
 * versions decides whether an update is needed. Only entries that need an update get their
 * download, package and params fields filled in.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

import com.vivo.modelsdk.common.http.BaseHttpRequester;
import com.vivo.modelsdk.common.http.CommonParams;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.utils.JsonUtils;
import com.vivo.modelsdk.common.utils.SystemProperties;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelHttpRequester extends BaseHttpRequester<ModelQueryInfo, ModelUpdateInfo> {
    /**
     * Filled by indexQueryInfos at the start of each parse. Keys are model ids, so when two infos
     * share an id, the later one wins.
     */
    private Map<String, ModelQueryInfo> queryInfoMap = new HashMap();       // 用于更快速定位原始查询对象queryInfo

    public ModelHttpRequester() {
    }

    @Override
    protected final String buildRequestBody(List<ModelQueryInfo> queryInfos) {
        Map<String, Object> params = CommonParams.create();
        params.put("appFlag", appFlag);
        // A manual query sends downloadType "2" and an automatic query sends "1".
        params.put("downloadType", manualQuery ? "2" : "1");
        // 加入上报参数
        if (queryInfos != null && queryInfos.size() > 0) {
            JSONArray functions = new JSONArray();
            for (ModelQueryInfo qfo : queryInfos) {
                JSONObject queryFunction = new JSONObject();
                try {
                    queryFunction.put("functionKey", qfo.getModelId());
                    queryFunction.put("deployVer", qfo.getModelVersionCode());
                } catch (JSONException e) {
                    // The entry is still appended as null, so the functions array keeps one slot
                    // for each query info.
                    queryFunction = null;
                }
                functions.put(queryFunction);
            }
            params.put("functions", functions);
        }
        // The full body, including any vaid and imei, is taken as the return value here. The keys
        // are removed afterwards, and only from the logged copy.
        JSONObject params2 = new JSONObject(params);
        String requestBody = params2.toString();
        // 非test模式下，日志中不打印vaid和imei
        if (!SystemProperties.get("com.vivo.ai.modeldownload.debug", "no").equalsIgnoreCase("test")) {
            params2.remove("vaid");
            params2.remove("imei");
        }
        Logger.d("ModelHttpRequester", logPrefix + "requestBody=" + params2.toString());
        return requestBody;

    }

    @Override
    protected final RequestResult parseResponse(String responseBody, List<ModelUpdateInfo> updateInfos) {
        try {
            Logger.d("ModelHttpRequester", logPrefix + "responseBody=" + responseBody);
            // Must run before the data loop, because the loop looks up each functionKey in
            // queryInfoMap.
            indexQueryInfos();

            // 解析外层json对象
            JSONObject response = new JSONObject(responseBody);
            int errorCode = JsonUtils.getInt("code", response);
            String errorMsg = JsonUtils.getString("msg", response);

            JSONArray dataArray = JsonUtils.getArray("data", response);
            // A non-zero code fails with the server's msg, even when data is present. A null data
            // field is checked only after this.
            if (errorCode != 0) {
                return new RequestResult(false, errorMsg);
            }
            if (dataArray == null) {
                return new RequestResult(false, "in response,data field is null");
            }

            // 解析data数组元素
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = (JSONObject) dataArray.get(i);

                ModelUpdateInfo updateInfo = new ModelUpdateInfo();
                // The record is added before its fields are filled. Entries that need no update
                // therefore still appear, carrying only functionKey and the two versions.
                updateInfos.add(updateInfo);

                updateInfo.functionKey = JsonUtils.getString("functionKey", data);

                ModelQueryInfo queryInfo = queryInfoMap.get(updateInfo.functionKey);
                if (queryInfo != null) {
                    updateInfo.originVersion = queryInfo.getModelVersionCode();
                } else {
                    // A functionKey that no query asked about gets an origin version of 0, so any
                    // non-zero server version marks it for update.
                    updateInfo.originVersion = 0;
                }
                updateInfo.version = JsonUtils.getLong("version", data);
                // Any difference counts, not only a higher version. Origin 3 with server 5 gives
                // true, origin 5 with server 3 also gives true, server 3 with origin 3 gives
                // false, and server version 0 always gives false.
                updateInfo.needUpdate = updateInfo.version != updateInfo.originVersion && updateInfo.version != 0;

                if (updateInfo.needUpdate) {
                    updateInfo.versionName = JsonUtils.getString("versionName", data);
                    updateInfo.durl = JsonUtils.getString("url", data);
                    updateInfo.size = JsonUtils.getLong("length", data);
                    updateInfo.md5 = JsonUtils.getString("md5", data);
                    updateInfo.deployId = JsonUtils.getString("id", data);
                    updateInfo.hash = JsonUtils.getString("sha256", data);
                    // For example, functionKey "asr" with versionName "1.2" gives "asr_1.2.zip".
                    updateInfo.filename = updateInfo.functionKey + "_" + updateInfo.versionName + ".zip";
                    updateInfo.ruleFlag = JsonUtils.getFlag("ruleFlag", data);
                    // 算法包整包信息
                    JSONArray algPkgArray = JsonUtils.getArray("algPkgs", data);
                    List<ModelUpdateInfo.AlgorithmPackage> algPkgs = new ArrayList<>();
                    // When algPkgs is absent, updateInfo.algPkgs is never assigned. When it is
                    // present but empty, it becomes an empty list.
                    if (algPkgArray != null) {
                        for (int j = 0; j < algPkgArray.length(); j++) {
                            JSONObject algPkgJson = (JSONObject) algPkgArray.get(j);
                            ModelUpdateInfo.AlgorithmPackage algorithmPackage = new ModelUpdateInfo.AlgorithmPackage();
                            algorithmPackage.alias = JsonUtils.getString("alias", algPkgJson);
                            algorithmPackage.algPkgName = JsonUtils.getString("name", algPkgJson);
                            algorithmPackage.algPkgVersion = JsonUtils.getLong("version", algPkgJson);
                            algorithmPackage.algPkgVersionName = JsonUtils.getString("versionName", algPkgJson);
                            JSONArray fileListArray = JsonUtils.getArray("fileList", algPkgJson);
                            if (fileListArray != null) {
                                List<ModelUpdateInfo.AlgorithmFile> algFileList = new ArrayList<>();
                                for (int k = 0; k < fileListArray.length(); k++) {
                                    JSONObject fileJson = (JSONObject) fileListArray.get(k);
                                    ModelUpdateInfo.AlgorithmFile algorithmFile = new ModelUpdateInfo.AlgorithmFile();
                                    algorithmFile.fileName = JsonUtils.getString("fileName", fileJson);
                                    algorithmFile.fileSize = JsonUtils.getLong("length", fileJson);
                                    algorithmFile.md5 = JsonUtils.getString("md5", fileJson);
                                    algFileList.add(algorithmFile);
                                }
                                algorithmPackage.algorithmFileList = algFileList;
                            }
                            // Each package's own params object is flattened to strings in the same
                            // way as the top-level params below.
                            Map<String, String> algExtraParams = new HashMap<>();
                            JSONObject extraParamsJson = JsonUtils.getObject("params", algPkgJson);
                            if (extraParamsJson != null) {
                                for (Iterator<String> iter = extraParamsJson.keys(); iter.hasNext(); ) {
                                    String key = iter.next();
                                    algExtraParams.put(key, extraParamsJson.get(key).toString());
                                }
                            }
                            algorithmPackage.extras = algExtraParams;
                            algPkgs.add(algorithmPackage);
                        }
                        updateInfo.algPkgs = algPkgs;
                    }

                    // 获取params对象,子参数均转化成字符串
                    Map<String, String> extraParams = new HashMap<>();
                    JSONObject extraParamsJson = JsonUtils.getObject("params", data);
                    if (extraParamsJson != null) {
                        for (Iterator<String> iter = extraParamsJson.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            // Values are stored through toString(), so numbers, booleans and
                            // nested JSON arrive as their text forms.
                            extraParams.put(key, extraParamsJson.get(key).toString());
                        }
                    }
                    updateInfo.extraParams = extraParams;

                    updateInfo.level = 11;         // 默认下载优先级为11，非wifi网络要求时为12
                    if (extraParams.get("network") != null) {
                        // A network value of "wifi" in any case keeps level 11. Any other value,
                        // such as "mobile", gives 12. With no network key the level stays at 11.
                        updateInfo.level = "wifi".equalsIgnoreCase(extraParams.get("network")) ? 11 : 12;
                    }

                    updateInfo.timestamp = System.currentTimeMillis();

                }
            }
        } catch (Exception e) {
            // Any exception ends the parse as "invalid json format", including a
            // ClassCastException from an array element that is not an object. Records added before
            // the failure stay in updateInfos.
            Logger.d("ModelHttpRequester", logPrefix + "parse error=" + e);
            return new RequestResult(false, "invalid json format");
        }
        return new RequestResult(true, "");
    }


    private void indexQueryInfos() {
        // A null queryInfos leaves the index unchanged, so every returned functionKey then falls
        // back to origin version 0.
        if (queryInfos != null) {
            for (ModelQueryInfo info : queryInfos) {
                queryInfoMap.put(info.getModelId(), info);
            }
        }
    }


}
