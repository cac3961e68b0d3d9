/*
 * Keeps two on-device model files current and clears out superseded copies.
 * `checkShieldModelUpdate` runs from an alarm or a delayed timer after `onStop`. It passes a chain
 * of gates (server switch, arm64, RAM, entry and test phones, Wi-Fi, then a persisted check
 * interval held under `syncLock`) before querying the upgrade SDK with the locally stored
 * versions. Each model the SDK marks as needing an update is downloaded, and each result is
 * reported. On success the new config JSON is saved in prefs, the previous config is queued for
 * deletion, and registered listeners are notified. Queued directories are deleted on a background
 * thread at most once a day, and only when a check is skipped because the interval has not passed.
 * Versions registered through `putLocalModelVersion` are never deleted.
 */
package com.vivo.push;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.modelsdk.ModelUpgradeHelper;
import com.vivo.modelsdk.common.interfaces.IIdentifier;
import com.vivo.modelsdk.common.interfaces.OnDownloadListener;
import com.vivo.modelsdk.common.interfaces.OnQueryListener;
import com.vivo.modelsdk.common.upgrademode.DownloadPauseReason;
import com.vivo.modelsdk.common.upgrademode.DownloadResultCode;
import com.vivo.modelsdk.common.upgrademode.ModelFileDescription;
import com.vivo.modelsdk.common.upgrademode.download.DownloadConfig;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.behavior.DeviceFeatureCollector;
import app.callback.AlarmListener;
import app.callback.LifecycleListener;
import app.util2.CollectionUtils;
import com.vivo.modelsdk.common.utils.FileUtils;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.PreferenceUtils;
import app.util2.ThreadPools;
import app.util2.DeviceInfo;
import app.push.ListenerRegistry;
import app.push.DependencyManager;
import push.manager.EEIPhoneManager;
import push.manager.EntryPhoneManager;
import app.message.OfflineMessage;
import app.model2.ModelConfigInfo;
import app.model2.ModelConfigJsonUtil;
import app.report.ReporterCenter;
import app.shieldmodel.ModelFileListener;
import app.timer.TimerManager;
import app.util.DeviceUtil;

/**
 * 端侧模型文件管理器
 */
public class EndSideModelManager implements AlarmListener, LifecycleListener {

    private static final String TAG = "EndSideModelManager";

    /**
     * Guards the read-compare-write of the last check time, so two concurrent calls cannot both
     * see the interval as elapsed and both start a query.
     */
    private final Object syncLock = new Object();

    /**
     * Created on the first `addModelUpdateListener` call; stays null until then, and
     * `notifyModelUpdated` then returns at once.
     */
    private List<ModelFileListener> modelUpdateListeners;

    /**
     * Held only in memory and starts at 0, so the first cleanup attempt in each process always
     * runs.
     */
    private long lastDeleteTime;

    /**
     * Model id to version pairs registered from outside; `isModelUpToDate` reads it so the cleanup
     * keeps those exact versions on disk.
     */
    private HashMap<String, Long> localModelVersions;

    private final Context context;

    /**
     * The JVM initialises this holder class on the first `getInstance` call, so the single
     * instance is created lazily and only once.
     */
    private static class Holder {
        private static final EndSideModelManager instance = new EndSideModelManager();
    }

    public static EndSideModelManager getInstance() {
        return Holder.instance;
    }

    /**
     * Reads the context from `PushCoreController` when the instance is first created, so the
     * controller must already hold its context by then.
     */
    private EndSideModelManager() {
        context = PushCoreController.getInstance().getContext();
    }

    /**
     * 本地已有版本更低的旧模型配置时，将其移除
     */
    private void deleteModelIfOutdated(String modelId, long newVersion) {
        // Reads the stored config for this id before it is overwritten. Only a parseable, valid
        // config whose model version is lower is queued; for example, stored 3 and new 5 queues
        // the old JSON, while stored 5 and new 5 queues nothing.
        String oldConfigJson = DependencyManager.getInstance().getPrefs().getLocalModelVersion(modelId);
        ModelConfigInfo oldConfigInfo = ModelConfigJsonUtil.fromJson(oldConfigJson);
        if (oldConfigInfo != null && oldConfigInfo.isValid() && oldConfigInfo.getModelVersion() < newVersion) {
            DependencyManager.getInstance().getPrefs().addWaitToDeleteModel(oldConfigJson);
        }
    }

    /**
     * Runs the deletion queue at most once per 24 hours per process. For example, a cleanup at
     * 10:00 followed by a call at 09:00 the next day is 23 hours apart, so the second call
     * returns.
     */
    private void deleteOldModelFiles() {
        //一天内已经清理过则跳过
        if (System.currentTimeMillis() - lastDeleteTime < 24 * 60 * 60 * 1000L) {
            Logger2.debug(TAG, "process today has deleted");
            return;
        }
        // Stamped before the async task is submitted, so a task that fails or finds nothing still
        // blocks the next attempt for a full day.
        lastDeleteTime = System.currentTimeMillis();
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Also asks the SDK to drop its own temporary download files that are older than
                // seven days.
                ModelUpgradeHelper.getInstance().deleteExpiredTempFile(7L, TimeUnit.DAYS);
                Set<String> waitingDeleteModels = DependencyManager.getInstance().getPrefs().getWaitToDeleteModelList();
                if (CollectionUtils.isEmpty(waitingDeleteModels)) {
                    Logger2.debug(TAG, "no waiting delete files");
                    return;
                }
                for (String modelConfigJson : waitingDeleteModels) {
                    ModelConfigInfo modelConfigInfo = ModelConfigJsonUtil.fromJson(modelConfigJson);
                    if (modelConfigInfo == null) {
                        continue;
                    }
                    // A queued config whose id and version match a registered pair is kept on
                    // disk.
                    if (isModelUpToDate(modelConfigInfo.getFunctionKey(), modelConfigInfo.getModelVersion())) {
                        continue;
                    }
                    String modelDir = modelConfigInfo.getModelDirectory();
                    if (TextUtils.isEmpty(modelDir)) {
                        continue;
                    }
                    File modelDirFile = new File(modelDir);
                    if (modelDirFile.exists()) {
                        // Deletes the parent of the recorded model directory, not just the
                        // directory itself.
                        boolean result = FileUtils.deleteDirectory(modelDirFile.getParentFile());
                        Logger2.info(TAG, "delete old model dir result:" + result, " modelDirectory:", modelDir);
                    }
                }
                // The whole queue is cleared after the loop, so entries skipped above
                // (unparseable, registered, or without a directory) are dropped and never retried.
                DependencyManager.getInstance().getPrefs().clearWaitToDeleteModelList();
            }
        });
    }

    /**
     * 持久化下载完成的模型信息
     */
    private void saveModelConfig(ModelUpdateInfo info, ModelFileDescription fileDescription) {
        // Builds the persisted config as follows: id and deploy version come from the file
        // description, extras from the first algorithm package, and directory and model version
        // from the first algorithm file. Any empty list or null first file ends the method without
        // saving or notifying.
        if (info == null || fileDescription == null) {
            return;
        }
        ModelConfigInfo modelConfigInfo = new ModelConfigInfo();
        modelConfigInfo.setFunctionKey(fileDescription.getModelId());
        modelConfigInfo.setDeployVersion(fileDescription.getVersion());

        // 获取extras
        if (!CollectionUtils.isEmpty(info.algPkgs)) {
            ModelUpdateInfo.AlgorithmPackage algPkg = info.algPkgs.get(0);
            if (algPkg != null) {
                modelConfigInfo.setExtraParams(algPkg.extras);
                Logger2.info(TAG, "extras:", algPkg.extras, " modelId:", fileDescription.getModelId());
            }
        }

        List<ModelFileDescription.AlgorithmFileDescription> algorithmFileDescriptions = fileDescription.getAlgorithmFileDescriptions();
        if (CollectionUtils.isEmpty(algorithmFileDescriptions)) {
            Logger2.warn(TAG, "AlgorithmFileDescription is empty, should not happen");
            return;
        }
        ModelFileDescription.AlgorithmFileDescription algorithmFile = algorithmFileDescriptions.get(0);
        if (algorithmFile == null) {
            Logger2.warn(TAG, "algorithmFile is null, should not happen");
            return;
        }
        modelConfigInfo.setModelDirectory(algorithmFile.getPath());
        modelConfigInfo.setModelVersion(algorithmFile.getVersion());
        // The file infos are only checked for presence; they are not copied into the saved config.
        if (CollectionUtils.isEmpty(algorithmFile.getFileInfos())) {
            Logger2.warn(TAG, "fileInfos is null, should not happen");
            return;
        }
        String modelConfigJson = ModelConfigJsonUtil.toJson(modelConfigInfo);
        Logger2.info(TAG, "modelConfigJson:", modelConfigJson);
        //处理老的模型配置
        deleteModelIfOutdated(fileDescription.getModelId(), fileDescription.getVersion());
        // Must run after the outdated check above has read the previous entry. In the reverse
        // order, that check would compare the new config with itself and never queue the old one.
        DependencyManager.getInstance().getPrefs().setLocalModelVersion(fileDescription.getModelId(), modelConfigJson);
        // Listeners receive the algorithm file's model version, not the deploy version stored
        // beside it.
        notifyModelUpdated(modelConfigInfo.getFunctionKey(), modelConfigInfo.getModelVersion());
    }

    /**
     * Returns the stored deploy version. It returns 0 when there is no valid config or the
     * recorded directory no longer exists, so a model deleted from disk is queried as version 0.
     */
    private long getLocalModelVersion(String modelId) {
        String localModelConfigJson = DependencyManager.getInstance().getPrefs().getLocalModelVersion(modelId);
        ModelConfigInfo modelConfigInfo = ModelConfigJsonUtil.fromJson(localModelConfigJson);
        if (modelConfigInfo == null || !modelConfigInfo.isValid()) {
            Logger2.info(TAG, "no local config info:", modelId);
            return 0L;
        }
        File modelDir = new File(modelConfigInfo.getModelDirectory());
        if (!modelDir.exists()) {
            Logger2.info(TAG, "has local config info, but file is not exist", modelId);
            return 0L;
        }
        return modelConfigInfo.getDeployVersion();
    }

    /**
     * Re-initialises the upgrade SDK before every query. The GUID and GAID are passed as empty and
     * GAID limiting as false; IMEI, VAID and serial come from device settings.
     */
    private void initModelUpgrade() {
        IIdentifier iIdentifier = new IIdentifier() {
            @Override
            public String getGuid() {
                return "";
            }

            @Override
            public String getImei() {
                return DependencyManager.getInstance().getCoreSettings().getImei();
            }

            @Override
            public String getVaid() {
                return DependencyManager.getInstance().getCoreSettings().getVaid();
            }

            @Override
            public String getGaid() {
                return "";
            }

            @Override
            public boolean getGaidLimited() {
                return false;
            }

            @Override
            public String getSn() {
                return DeviceInfo.getSerial();
            }
        };
        // Only a debug build whose dispatch-environment preference is below 3 (the default is 3)
        // uses the test credential pair; every other case uses the production pair.
        if (Logger2.isDebug() && PreferenceUtils.getInstance().getInt("key_dispatch_environment", 3) < 3) {
            ModelUpgradeHelper.getInstance().initialize(
                    PushCoreController.getInstance().getContext(),
                    iIdentifier, "YOUR_TEST_APP_ID", "YOUR_TEST_APP_SECRET");
        } else {
            ModelUpgradeHelper.getInstance().initialize(
                    PushCoreController.getInstance().getContext(),
                    iIdentifier, "YOUR_APP_ID", "YOUR_APP_SECRET");
        }
        // The SDK's own reporting is turned off; outcomes are sent through `reportDownloadResult`
        // instead.
        ModelUpgradeHelper.getInstance().setReportEnable(false);
    }

    private void notifyModelUpdated(String modelId, long modelVersion) {
        // Listeners are called synchronously on the thread that delivered the download result;
        // null entries are skipped.
        if (CollectionUtils.isEmpty(modelUpdateListeners)) {
            return;
        }
        for (ModelFileListener listener : modelUpdateListeners) {
            if (listener != null) {
                listener.onFileUpdated(modelId, modelVersion);
            }
        }
    }

    /**
     * Sends one offline report per download result. `duration` is in milliseconds from the
     * elapsed-realtime clock; versions and size are taken from the update info. A null update info
     * sends nothing.
     */
    private void reportDownloadResult(int downloadCode, String downloadMsg, ModelUpdateInfo modelUpdateInfo, long time) {
        if (modelUpdateInfo == null) {
            return;
        }
        Logger2.info(TAG, "downloadCode:", downloadCode, "downloadMsg:", downloadMsg, " modelId:", modelUpdateInfo.getModelId(), " localVer:", modelUpdateInfo.originVersion, " newVer:", modelUpdateInfo.version);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dl_code", String.valueOf(downloadCode));
        params.put("dl_msg", downloadMsg);
        params.put("file_id", modelUpdateInfo.getModelId());
        params.put("loc_ver", String.valueOf(modelUpdateInfo.originVersion));
        params.put("new_ver", String.valueOf(modelUpdateInfo.version));
        params.put("file_size", String.valueOf(modelUpdateInfo.size));
        params.put("duration", String.valueOf(time));
        OfflineMessage offlineMessage = new OfflineMessage("00544|050", params);
        ReporterCenter.getInstance().report(offlineMessage);
    }

    @Override
    public void onAlarm() {
        checkShieldModelUpdate();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Schedules a check only on Wi-Fi. The server delay is in seconds, so 60 becomes 60000 ms;
        // the check itself re-tests Wi-Fi when it runs.
        if (NetUtils.isWifiNetwork(PushCoreController.getInstance().getContext())) {
            long delayTime = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAlgorithmModelDelayTime() * 1000L;
            Logger2.info(TAG, "delayTime:", delayTime);
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    checkShieldModelUpdate();
                }
            }, delayTime);
        }
    }

    /**
     * A later call for the same id replaces the earlier version.
     */
    public void putLocalModelVersion(String modelId, long modelVersion) {
        if (localModelVersions == null) {
            localModelVersions = new HashMap<String, Long>();
        }
        localModelVersions.put(modelId, modelVersion);
    }

    /**
     * The parameter shadows the field of the same name; only the map passed in is queried. Each id
     * is registered with the SDK before the single batch query.
     */
    public void checkAndDownloadModel(HashMap<String, Long> localModelVersions) {
        if (CollectionUtils.isMapEmpty(localModelVersions)) {
            Logger2.debug(TAG, "checkAndDownloadModel: localModelInfo is empty, return!");
            return;
        }

        List<ModelQueryInfo> modelQueryInfoList = new ArrayList<ModelQueryInfo>();
        for (Map.Entry<String, Long> entry : localModelVersions.entrySet()) {
            String modelId = entry.getKey();
            long localModelVersion = entry.getValue();
            Logger2.info(TAG, "checkAndDownloadModel: modelId:", modelId, "localModelVersion:", localModelVersion);
            modelQueryInfoList.add(new ModelQueryInfo(modelId, localModelVersion));
            ModelUpgradeHelper.getInstance().registerModel(modelId);
        }

        // The returned flag only records whether the SDK accepted the query and is logged; results
        // arrive through the listener.
        boolean isLegal = ModelUpgradeHelper.getInstance().doQueryAllProgress(modelQueryInfoList, false, new OnQueryListener() {
            @Override
            public void onQueryResult(QueryResultCode queryResultCode, List<ModelUpdateInfo> modelUpdateInfoList) {
                Logger2.info(TAG, "queryResultCode:", queryResultCode, "ModelUpdateInfoList:", modelUpdateInfoList);
                if (queryResultCode == null || CollectionUtils.isEmpty(modelUpdateInfoList)) {
                    Logger2.warn(TAG, "onQueryResult: queryResultCode or modelUpdateInfoList is null, return!");
                    return;
                }
                if (queryResultCode.isSuccess()) {
                    // Read once per query result; the value is in seconds and applies to each
                    // download started below.
                    int downloadTimeout = ServerConfigManagerImpl.getInstance(context).getAlgorithmModelDownloadTimeOut();
                    for (ModelUpdateInfo modelUpdateInfo : modelUpdateInfoList) {
                        Logger2.info(TAG, "ModelUpdateInfo:", modelUpdateInfo, " downloadTimeout:", downloadTimeout);
                        // Entries that are null or have `needUpdate` false are skipped, so only
                        // outdated models are downloaded.
                        if (modelUpdateInfo == null || !modelUpdateInfo.needUpdate) {
                            continue;
                        }
                        DownloadConfig downloadConfig = new DownloadConfig.Builder()
                                .setDownloadTimeout(downloadTimeout, TimeUnit.SECONDS).build();
                        // Captured separately for each model, so every listener measures the
                        // duration of its own download.
                        final long startTime = SystemClock.elapsedRealtime();
                        ModelUpgradeHelper.getInstance().doDownloadProgress(modelUpdateInfo, new OnDownloadListener() {
                            @Override
                            public void onDownloadPaused(DownloadPauseReason reason) {
                                Logger2.info(TAG, "onDownloadPaused:", reason);
                            }

                            @Override
                            public void onDownloadResult(DownloadResultCode downloadResultCode, ModelFileDescription fileDescription) {
                                Logger2.info(TAG, "onDownloadResult: ", downloadResultCode, fileDescription);
                                // Every non-null result is reported, success or failure, but only
                                // a successful result saves the config and notifies listeners.
                                if (downloadResultCode != null) {
                                    long endTime = SystemClock.elapsedRealtime();
                                    long time = endTime - startTime;
                                    reportDownloadResult(downloadResultCode.getCode(), downloadResultCode.getMsg(), modelUpdateInfo, time);
                                    if (downloadResultCode.isSuccess()) {
                                        saveModelConfig(modelUpdateInfo, fileDescription);
                                    }
                                }
                            }

                            @Override
                            public void onDownloadResume() {
                                Logger2.debug(TAG, "onDownloadResume");
                            }

                            @Override
                            public void onDownloadStart() {
                                Logger2.info(TAG, "onDownloadStart:", modelUpdateInfo.getModelId());
                            }

                            @Override
                            public void onProgress(float progress) {
                                Logger2.info(TAG, "model:", modelUpdateInfo.getModelId(), "process:", progress);
                            }
                        }, downloadConfig);
                    }
                }
            }
        });

        Logger2.info(TAG, "is legal query:", isLegal);
    }

    /**
     * 检查并下载盾牌模型
     */
    public void checkShieldModelUpdate() {
        // Cheap local gates run before taking the lock, and each one returns without touching the
        // stored check time.
        if (!ServerConfigManagerImpl.getInstance(context).isAllowRunShieldModel()) {
            Logger2.debug(TAG, "checkDlShieldModel: shield model switch is close");
            return;
        }
        if (!DeviceUtil.isArm64Device()) {
            Logger2.debug(TAG, "checkDownloadShieldModel not support armv8");
            return;
        }

        if (isPhoneMemoryBelowThreshold()) {
            Logger2.info(TAG, "checkDownloadShieldModel ram too low, ram:",
                    DeviceFeatureCollector.getRamConfig());
            return;
        }

        if (!EntryPhoneManager.getInstance().canEntryUseNet()) {
            Logger2.debug(TAG, "entry phone not allow use internet");
            return;
        }

        if (EEIPhoneManager.getInstance().isEEITestPhone()) {
            Logger2.debug(TAG, "EEI test phone not allow use internet");
            return;
        }

        // 获取当前网络状态
        if (!NetUtils.isWifiNetwork(PushCoreController.getInstance().getContext())) {
            // Unlike the earlier gates, this one is rechecked even when the caller is `onStop`,
            // because Wi-Fi may have dropped during the delay.
            Logger2.debug(TAG, "not wifi, not need check");
            return;
        }
        synchronized (syncLock) {
            // The interval is configured in hours; 24 becomes 86,400,000 ms.
            long checkInterval = ServerConfigManagerImpl.getInstance(context).getAlgorithmModelCheckUpdateInterval() * 3600000L;
            long lastCheckTime = DependencyManager.getInstance().getPrefs().getLastTimeCheckShieldModelUpdate();
            long now = System.currentTimeMillis();
            // 如果系统时间错乱，导致LastCheckTime远大于系统时间
            if (lastCheckTime > now || now - lastCheckTime >= checkInterval) {
                // A stored time later than now counts as due, so a clock set back cannot block
                // checks. The time is written before the query starts, so a failed query still
                // waits a full interval.
                DependencyManager.getInstance().getPrefs().setLastTimeCheckShieldModelUpdate(now);
            } else {
                // 当前规定周期已执行过判断，不再执行
                Logger2.debug(TAG, "recent interval has already checked");
                // Cleanup of superseded files happens only on this skipped path, never in the same
                // call as a query.
                deleteOldModelFiles();
                return;
            }
        }

        initModelUpgrade();
        HashMap<String, Long> shieldModelVersions = new HashMap<String, Long>();
        // Both fixed ids are always sent; a missing or unusable local copy is sent as version 0.
        long modelConf = getLocalModelVersion("ShieldModelConfig");
        long modelSo = getLocalModelVersion("ShieldModelSo");
        shieldModelVersions.put("ShieldModelConfig", modelConf);
        shieldModelVersions.put("ShieldModelSo", modelSo);
        checkAndDownloadModel(shieldModelVersions);
    }

    /**
     * Alarm events drive onAlarm, and lifecycle events drive onStart and onStop.
     */
    public void registerListeners() {
        ListenerRegistry.getInstance().getAlarmCache().register(this);
        ListenerRegistry.getInstance().getLifecycleCache().register(this);
    }

    public boolean isPhoneMemoryBelowThreshold() {
        // Both values must be positive, so a threshold of 0 turns the gate off. The comparison is
        // inclusive: with a threshold of 4, RAM of 4 is below and 6 is not.
        int phoneMemoryThreshold = ServerConfigManagerImpl.getInstance(context).getPhoneMemoryThreshold();
        int ramConfig = DeviceFeatureCollector.getRamConfig();
        boolean isBelow = phoneMemoryThreshold > 0 && ramConfig > 0 && ramConfig <= phoneMemoryThreshold;
        if (isBelow) {
            Logger2.info(TAG, "isPhoneMemoryBelowThreshold: ram too low, ram:", ramConfig, " threshold:", phoneMemoryThreshold);
        }
        return isBelow;
    }

    /**
     * True only for an exact version match on a registered id; it is false when nothing has been
     * registered.
     */
    public boolean isModelUpToDate(String modelId, long modelVersion) {
        if (CollectionUtils.isMapEmpty(localModelVersions)) {
            return false;
        }
        // The `Long` from the map is compared with the autoboxed argument, so the values are
        // compared, not the object identities.
        return localModelVersions.containsKey(modelId) && Objects.equals(localModelVersions.get(modelId), modelVersion);
    }

    /**
     * Duplicate and null listeners are accepted; nulls are skipped when notifying.
     */
    public void addModelUpdateListener(ModelFileListener listener) {
        if (modelUpdateListeners == null) {
            modelUpdateListeners = new ArrayList<>();
        }
        modelUpdateListeners.add(listener);
    }
}
