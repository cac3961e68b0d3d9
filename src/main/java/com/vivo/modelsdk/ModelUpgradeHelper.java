/*
 * Public entry point of the model SDK, reached through a holder-based singleton. initialize wires
 * ModelSdkConfig with the parsers, network provider, requester and upgrade-mode classes, sends a
 * first-init report once, and starts HttpDns. After that, query calls go to QueryTaskManager and
 * download calls go to UpgradeManager. A set of registered model ids decides which single-model
 * and all-model queries are accepted; registration changes are synchronized, and unregistering
 * also drops cached query results. The download-size and expired-file helpers read files through
 * FileStorage.
 */
package com.vivo.modelsdk;

import android.content.Context;

import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.HttpDnsSDKService;
import com.vivo.modelsdk.impl.ModelParamsProvider;
import com.vivo.modelsdk.impl.DefaultNetworkProvider;
import com.vivo.modelsdk.impl.ServerResponseParser;
import com.vivo.modelsdk.impl.json.JsonParserFactory;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.interfaces.IIdentifier;
import com.vivo.modelsdk.common.interfaces.OnDownloadListener;
import com.vivo.modelsdk.common.interfaces.OnQueryListener;
import com.vivo.modelsdk.common.interfaces.OnSingleModelQueryListener;
import com.vivo.modelsdk.common.prefs.SharedPrefsManager;
import com.vivo.modelsdk.common.report.ReportHelper;
import com.vivo.modelsdk.common.upgrademode.ModelForceUpgrade;
import com.vivo.modelsdk.common.upgrademode.ModelHandUpgrade;
import com.vivo.modelsdk.common.upgrademode.ModelNormalUpgrade;
import com.vivo.modelsdk.common.upgrademode.download.DownloadConfig;
import com.vivo.modelsdk.common.upgrademode.UpgradeManager;
import com.vivo.modelsdk.common.upgraderequest.model.ModelHttpRequester;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryTaskManager;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ModelUpgradeHelper {

    private UpgradeModelBuilder.Builder builder;

    /**
     * Holds the ids that callers registered; the LinkedHashSet keeps registration order, and that
     * order sets the order of ids in the key built by doQueryAllProgress.
     */
    private Set<String> registeredModels;

    public ModelUpgradeHelper() {
        builder = null;
        registeredModels = new LinkedHashSet<>();
    }

    /**
     * Holder idiom: the JVM creates instance only when getInstance first touches this class, and
     * class initialization runs once under the JVM's class-init lock.
     */
    private static final class SingletonHolder {

        private static ModelUpgradeHelper instance = new ModelUpgradeHelper();
    }

    public static ModelUpgradeHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Forwards to the FileStorage singleton, which getDownloadedSize and the expired-file cleaner
     * also consult.
     */
    public void setDownloadPath(String path) {
        FileStorage.getInstance().setDownloadPath(path);
    }

    public void setReportEnable(boolean enable) {
        ModelSdkConfig.getInstance().setReportEnable(enable);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initialize(Context context, IIdentifier identifier, String appId, String publicKey) {
        ModelSdkConfig config = ModelSdkConfig.getInstance();
        // Returns without doing anything for a null context, when the config already reports
        // itself initialized, or when the config rejects the context, so repeated calls do not
        // re-register components.
        if (context == null || config.isInitialized() || !config.initContext(context)) {
            return;
        }
        config.setIdentifier(identifier);
        // Register parsing model upgrade data
        config.registerUpgradeInfoClass(ModelUpdateInfo.class);

        // Register the model parameter provider
        config.setModelParamsProvider(new ModelParamsProvider());

        // Register Json parsing implementation
        config.setJsonParser(JsonParserFactory.create());

        // Register network service
        config.setNetworkProvider(new DefaultNetworkProvider());

        // Register parsing server implementation
        config.setServerParserClass(ServerResponseParser.class);

        // Register update request
        config.setRequesterClass(ModelHttpRequester.class);
        config.setAppId(appId);
        config.setPublicKey(publicKey);

        // Register different update mode implementations
        HashMap upgradeModeMap = new HashMap();
        upgradeModeMap.put(10, ModelHandUpgrade.class);
        upgradeModeMap.put(11, ModelNormalUpgrade.class);
        upgradeModeMap.put(12, ModelForceUpgrade.class);
        config.setUpgradeModes(upgradeModeMap);
        // Runs only after every component above has been set on the config.
        config.completeInit();
        // SDK首次初始化，上报埋点
        boolean hasFirstInitSdk = SharedPrefsManager.getInstance().getBoolean("has_sdk_first_init");
        // The flag is written only after the report call returns, so later initializations find it
        // and skip the event; if report throws, the flag stays unset.
        if (!hasFirstInitSdk) {
            ModelSdkConfig.getInstance().getReporter().report("S780|10001", null);
            SharedPrefsManager.getInstance().putBoolean("has_sdk_first_init");
        }

        // HttpDnsSDKService初始化
        HttpDnsSDKService.init(context, new ConfigOptions.Builder().setPackageName("com.vivo.modelsdk").build());

        ReportHelper.getInstance().tryReportAfter24Hours(true);

        Logger.info("ModelUpgradeHelper",
                "AI Model Download SDK has been successfully initialized");
    }

    /**
     * Queries one registered model. It rejects a null info, an id missing from the registered set,
     * or a null listener, and otherwise submits a one-element list keyed by the model id with
     * includeAll false. SingleModelQueryCallback turns the list result into a single model for the
     * listener. Returning true means the query was submitted, not that a result has arrived.
     */
    public boolean doQueryProgress(ModelQueryInfo queryInfo, boolean big, OnSingleModelQueryListener listener) {
        if (queryInfo == null || !registeredModels.contains(queryInfo.getModelId()) || listener == null) {
            Logger.info("ModelUpgradeHelper",
                    "The queryInfo used as a parameter is not included in the registered model!!");
            return false;
        }

        List<ModelQueryInfo> list = new ArrayList<>();
        list.add(queryInfo);
        QueryTaskManager.getInstance().submitQuery(queryInfo.getModelId(), list, big, false, new SingleModelQueryCallback(this, listener, queryInfo));
        return true;
    }

    /**
     * Accepts any list without checking registration. The task key joins each id with '&' and ends
     * with 'query-app-models', so ids a and b give 'a&b&query-app-models'. A null list still
     * submits with the key 'query-app-models', and every path returns true.
     */
    public boolean doQueryAppProgress(List<ModelQueryInfo> list,
                                      boolean big, boolean includeAll, OnQueryListener listener) {
        Set<String> registeredModels = new HashSet<String>();
        StringBuilder stringBuilder = new StringBuilder();
        if (list != null) {
            for (ModelQueryInfo queryInfo : list) {
                String modelId = queryInfo.getModelId();
                registeredModels.add(modelId);
                stringBuilder.append(modelId + "&");
            }
        }
        stringBuilder.append("query-app-models");

        QueryTaskManager.getInstance().submitQuery(stringBuilder.toString(), list, big, includeAll, listener);
        return true;
    }

    /**
     * The ids in the list must equal the registered set exactly; list order does not matter and
     * duplicates collapse. For example, registered {a, b} accepts [b, a, a] but rejects [a] or [a,
     * b, c].
     */
    public boolean doQueryAllProgress(List<ModelQueryInfo> list, boolean big, OnQueryListener listener) {
        if (list == null || list.size() == 0 || listener == null) {
            return false;
        }

        Set<String> registeredModels = new HashSet<String>();
        for (ModelQueryInfo queryInfo : list) {
            registeredModels.add(queryInfo.getModelId());
        }

        if (!registeredModels.equals(this.registeredModels)) {
            Logger.info("ModelUpgradeHelper", "The models used as parameters is not equivalent to the registered models!!");
            return false;
        }

        // The key follows registration order, not list order, so a registered in that order before
        // b yields 'a&b&' for any matching list.
        StringBuilder stringBuilder = new StringBuilder();
        for (String modelId : this.registeredModels) {
            stringBuilder.append(modelId + "&");
        }

        QueryTaskManager.getInstance().submitQuery(stringBuilder.toString(), list, big, false, listener);
        return true;
    }

    /**
     * Null ids are ignored, and registering an id that is already present changes nothing because
     * the set keeps one copy.
     */
    public synchronized void registerModel(String modelId) {
        if (modelId == null) {
            return;
        }
        registeredModels.add(modelId);
    }

    /**
     * A null or empty list is ignored; null elements inside a non-empty list are added as they
     * are.
     */
    public synchronized void registerModels(List<String> modelIds) {
        if (modelIds == null || modelIds.size() == 0) {
            return;
        }

        for (String modelId : modelIds) {
            registeredModels.add(modelId);
        }
    }

    public synchronized void unregisterModel(String modelId) {
        if (modelId == null) {
            return;
        }
        // Drops the cached query result for this id before the id leaves the registered set.
        QueryTaskManager.getInstance().removeResult(modelId);
        registeredModels.remove(modelId);
    }

    public synchronized void unregisterAllModels() {
        // Clears every cached query result as well as all registrations.
        QueryTaskManager.getInstance().clearResults();
        registeredModels.clear();
    }

    /**
     * Rejects a null model or listener; otherwise starts the upgrade with no download config and
     * returns true once it is handed to UpgradeManager.
     */
    public boolean doDownloadProgress(ModelUpdateInfo upgradeModel, OnDownloadListener listener) {
        if (upgradeModel == null || listener == null) {
            return false;
        }

        UpgradeManager manager = UpgradeManager.getInstance();
        manager.startUpgrade(upgradeModel, listener, null);
        return true;
    }

    /**
     * Same as the two-argument form but passes config through; a null config behaves exactly like
     * that overload.
     */
    public boolean doDownloadProgress(ModelUpdateInfo upgradeModel, OnDownloadListener listener, DownloadConfig config) {
        if (upgradeModel == null || listener == null) {
            return false;
        }

        UpgradeManager manager = UpgradeManager.getInstance();
        manager.startUpgrade(upgradeModel, listener, config);
        return true;
    }

    public void pauseDownload(String id) {
        UpgradeManager.getInstance().pauseTask(id);
    }

    public void resumeDownload(String id) {
        UpgradeManager.getInstance().resumeTask(id);
    }

    /**
     * Cancelling maps to UpgradeManager.stopTask for the given id.
     */
    public void cancelDownload(String id) {
        UpgradeManager.getInstance().stopTask(id);
    }

    /**
     * Measures progress from the partial file named after the model's filename plus '_temp', so
     * 'm.bin' is read as 'm.bin_temp'. File.length gives 0 when that file does not exist, and a
     * null model also yields 0.
     */
    public long getDownloadedSize(ModelUpdateInfo model) {
        long downloadedSize = 0;
        if (model == null) {
            return downloadedSize;
        }
        FileStorage fileStorage = FileStorage.getInstance();
        File file = fileStorage.getFile(model.filename + "_temp");
        downloadedSize = file.length();
        return downloadedSize;
    }

    public void deleteExpiredTempFile(long expiredTime, TimeUnit timeUnit) {
        // Each call starts a new named thread and returns at once, so overlapping calls can clean
        // the directory at the same time.
        Thread thread = new Thread(new ExpiredTempFileCleaner(this, timeUnit, expiredTime));
        thread.setName("ai-model-delete-file-thread");
        thread.start();
    }

    /**
     * 设置自定义的Json参数
     *
     * @param json json string
     */
    public void addCustomRequestParamJson(String json) {
        ModelSdkConfig.getInstance().setCustomRequestParamJson(json);
        Logger.debug("ModelUpgradeHelper", "customRequestParamJson=" + json);
    }

    /**
     * Creates the builder on first use and returns that same instance on later calls.
     */
    public UpgradeModelBuilder.Builder getBuilder() {
        if (builder == null) {
            builder = new UpgradeModelBuilder.Builder();
        }
        return builder;
    }
}
