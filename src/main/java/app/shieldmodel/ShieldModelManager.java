/*
 * Scores one stored push message with an on-device native model and returns either a probability
 * or a negative status code. getShieldProbability is the entry point. It calls
 * computeShieldProbability, which runs ordered checks on the device, the native-library config,
 * the model-file config, a version blacklist, library loading and a frequency limit. It then runs
 * collectFeatures on a shared executor, which builds a protobuf request and passes its bytes to
 * runNoticeModel. Config infos and file paths are cached in fields that the pre-checks fill lazily
 * and that onFileUpdated clears when a newer model config arrives. Each result is cached per
 * message identity for one later read, and is handed to an optional listener.
 */
package app.shieldmodel;

import app.behavior.CloudTagManager;
import app.behavior.DeviceFeatureCollector;
import app.behavior.FeatureLists;
import app.behavior.NotificationBarStats;
import app.behavior.UserBehaviorFeatureCollector;

import android.text.TextUtils;

import com.vivo.push.EndSideModelManager;
import com.vivo.push.NotificationChannelManager;
import com.vivo.push.algorithm.ShieldModelUtils;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.VmicFeaturePbClient;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.push.DependencyManager;
import app.report.ReporterCenter;
import app.message.OfflineMessage;
import app.model2.ModelConfigInfo;
import app.model2.ModelConfigJsonUtil;
import app.settings.FocusModeManager;
import app.settings.GameModeManager;
import app.settings.MultiWindowManager;
import app.settings.PowerSaveManager;
import app.util.DeviceUtil;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.NumberParser;
import app.util2.StringUtils;
import app.util2.ThreadPools;
import ad.util.MessageIdentity;
import frequency.FrequencyStrategy;

/**
 * Every result is a float. A value strictly between 0 and 1 is a model probability. Any negative
 * value is a status code for the step that stopped the run, such as -106 for a non-arm64 device,
 * -103 for a feature-collection timeout or -114 for a cache miss.
 */
public class ShieldModelManager implements ModelFileListener {
    /**
     * Created lazily by cacheProbability and drained by getCachedProbability, which removes each
     * entry as it reads it, so a value can be read once.
     */
    private static ConcurrentHashMap<MessageIdentity, Float> probabilityCache;

    /**
     * Together with sparseTablePath and modelDirPath, this is filled only by a successful
     * preCheckModelFiles and reset to null by onFileUpdated. While any of the three is empty, the
     * config is reloaded from prefs.
     */
    private String modelFilePath;

    private String sparseTablePath;

    private String modelDirPath;

    /**
     * Native-library config. It is set only by preCheckSoFiles, once its directory exists and has
     * entries, and nothing here clears it afterwards.
     */
    private ModelConfigInfo soModelInfo;

    /**
     * Assigned by preCheckModelFiles before the config is validated, so it can hold an invalid
     * config after a failed check. checkBlackList, reportException and getModelVersion read it.
     */
    private ModelConfigInfo modelInfo;

    private ShieldProbabilityListener probabilityListener;

    /**
     * Counts attempts made while soLoadResult is non-zero. Once it reaches 3, loadSoFiles stops
     * retrying and returns the last code.
     */
    private int loadRetryCount = 0;

    /**
     * Starts at the load-failure code. 0 means the libraries are loaded, and from then on
     * loadSoFiles returns 0 without doing any work.
     */
    private float soLoadResult = -108.0f;

    /**
     * Ensures this instance registers as a model-update listener with EndSideModelManager only
     * once, on the first call that gets past all pre-checks.
     */
    private boolean listenerRegistered = false;

    private ShieldModelManager() {
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the single instance exactly once.
     */
    private static class SingletonHolder {
        private static final ShieldModelManager instance = new ShieldModelManager();
    }

    public static ShieldModelManager getInstance() {
        return SingletonHolder.instance;
    }

    private void cacheProbability(MessageIdentity id, float probability) {
        if (probabilityCache == null) {
            probabilityCache = new ConcurrentHashMap<>();
        }
        probabilityCache.put(id, Float.valueOf(probability));
    }

    /**
     * Parses "appid:count" pairs separated by commas. For example, "a:3,b:5" gives two entries
     * with counts 3 and 5. Pieces without a colon are skipped, and anything after the second field
     * is ignored. Empty or null input gives an empty list.
     */
    private List<VmicFeaturePbClient.ActionInfo> parseActionCounts(String str) {
        List<VmicFeaturePbClient.ActionInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        String[] split = str.split(",");
        for (String str2 : split) {
            String[] split2 = str2.split(":");
            if (split2.length >= 2) {
                list.add(VmicFeaturePbClient.ActionInfo.newBuilder().setAppid(split2[0]).setCount(NumberParser.parseInt(split2[1])).build());
            }
        }
        return list;
    }

    /**
     * Same pair format as parseActionCounts, but the second field is parsed as a long timestamp.
     * For example, "a:1700" gives one entry for appid a with timestamp 1700.
     */
    private List<VmicFeaturePbClient.ActionInfo> parseActionTimestamps(String str) {
        List<VmicFeaturePbClient.ActionInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        String[] split = str.split(",");
        for (String str2 : split) {
            String[] split2 = str2.split(":");
            if (split2.length >= 2) {
                list.add(VmicFeaturePbClient.ActionInfo.newBuilder().setAppid(split2[0]).setTimeStamp(NumberParser.parseLong(split2[1])).build());
            }
        }
        return list;
    }

    /**
     * Expects "modelVersions|soVersions". If the first segment contains the loaded model config
     * version as text, it returns -115. If the second segment contains the so version, it returns
     * -116. Otherwise it returns 0. Example: for "101,102|7" with model version 102, the result is
     * -115. The matches are substring tests, and the model segment is checked first.
     */
    private float checkBlackList(String str) {
        Logger2.debug("ShieldModelManager", "checkModelBlackList:" + str);
        if (TextUtils.isEmpty(str)) {
            return 0.0f;
        }
        // The pipe is escaped because split takes a regular expression. Input made only of pipes
        // splits to an empty array and yields 0.
        String[] split = str.split("\\|");
        if (CollectionUtils.isEmptyArray(split)) {
            return 0.0f;
        }
        if (split.length >= 1) {
            String str2 = split[0];
            // The model check needs modelInfo. computeShieldProbability calls this only after
            // preCheckModelFiles has set it.
            if (str2 != null && this.modelInfo != null && str2.contains(String.valueOf(this.modelInfo.getModelVersion()))) {
                return -115.0f;
            }
        }
        if (split.length < 2) {
            return 0.0f;
        }
        String str3 = split[1];
        if (str3 == null || this.soModelInfo == null || !str3.contains(String.valueOf(this.soModelInfo.getModelVersion()))) {
            return 0.0f;
        }
        return -116.0f;
    }

    /**
     * Builds a request holding one message feature plus the user-device and user-notice features,
     * and runs the model on it. A non-empty caller map supplies every feature value by short key.
     * With no map, the values are read live from device, notification-bar and behaviour
     * collectors. It relies on the three file paths that preCheckModelFiles has already set.
     */
    private float collectFeatures(MessageStore.StoredMessage storedMessage, HashMap<String, String> hashMap) {
        // The flags are 1 or 0. A cover URL marks a big picture, non-empty tags mark multiple
        // pictures, an icon URL marks an icon, and a group summary marks a commercial message.
        VmicFeaturePbClient.MsgFeature.Builder msgFeatureBuilder = VmicFeaturePbClient.MsgFeature.newBuilder().setMsgId(storedMessage.getMessageId()).setTitle(storedMessage.getTitle()).setContent(storedMessage.getContent()).setAppId(storedMessage.getAppId()).setIsBigPic(!TextUtils.isEmpty(storedMessage.getCoverUrl()) ? 1 : 0).setIsMultiPic(!CollectionUtils.isEmpty(storedMessage.getTags()) ? 1 : 0).setIsIcon(!TextUtils.isEmpty(storedMessage.getIconUrl()) ? 1 : 0).setIsCommer(storedMessage.isGroupSummary() ? 1 : 0);
        // The current time is the default. Only the caller-map branch replaces it, with the "time"
        // value.
        long timestamp = System.currentTimeMillis();
        VmicFeaturePbClient.UserDeviceFeature userDeviceFeature;
        VmicFeaturePbClient.UserNoticeFeature userNoticeFeature;
        String serverParams;
        if (!CollectionUtils.isEmptyMap(hashMap)) {
            // Use the feature values passed in by the caller
            Logger2.debugParts("ShieldModelManager", "use feature params", " msgId:", storedMessage.getMessageId());
            // Missing string values become empty strings. Numeric fields read with parseIntOr fall
            // back to 0.
            userDeviceFeature = VmicFeaturePbClient.UserDeviceFeature.newBuilder().setForegrounpPkg(hashMap.get("fpkg") != null ? hashMap.get("fpkg") : "").setForegrounpPkgTime(NumberParser.parseLong(hashMap.get("fpkgt"))).setNetType(NumberParser.parseInt(hashMap.get("net_type"))).setPowerMode(NumberParser.parseInt(hashMap.get("pm"))).setFocusMode(NumberParser.parseInt(hashMap.get("fm"))).setIsGameMode(NumberParser.parseInt(hashMap.get("igm"))).setIsMultipleWindow(NumberParser.parseInt(hashMap.get("imw"))).setIsHorizontalWindow(NumberParser.parseInt(hashMap.get("ihw"))).setTargetPkgInstallTime(NumberParser.parseLong(hashMap.get("tpit"))).setModel(hashMap.get("model") != null ? hashMap.get("model") : "").setRam(NumberParser.parseIntOr(hashMap.get("ram"), 0)).setRom(NumberParser.parseIntOr(hashMap.get("rom"), 0)).setDeviceAge(NumberParser.parseIntOr(hashMap.get("dev_age"), 0)).setFreeStorage(NumberParser.parseIntOr(hashMap.get("sfree"), 0)).setScreenState(NumberParser.parseIntOr(hashMap.get("ison"), 0)).setScreenOnDuration(NumberParser.parseIntOr(hashMap.get("sod"), 0)).setRingerMode(NumberParser.parseIntOr(hashMap.get("rmode"), 0)).setVolumeLevel(NumberParser.parseIntOr(hashMap.get("mvol"), 0)).build();
            // The list fields come from comma-separated strings. "soa24h" and "sr24" use the
            // appid:value pair formats that parseActionTimestamps and parseActionCounts expect.
            userNoticeFeature = VmicFeaturePbClient.UserNoticeFeature.newBuilder().setNotifyNum(NumberParser.parseInt(hashMap.get("nn"))).setIsPullDown(NumberParser.parseInt(hashMap.get("ipd"))).addAllAppShieldDay(StringUtils.splitToList(hashMap.get("dssa"), ",")).addAllAppShieldHour(StringUtils.splitToList(hashMap.get("hssa"), ",")).setAppShieldNum(NumberParser.parseInt(hashMap.get("ssa"))).addAllAppCloseDay(StringUtils.splitToList(hashMap.get("dsca"), ",")).addAllAppCloseHour(StringUtils.splitToList(hashMap.get("hsca"), ",")).setAppCloseNum(NumberParser.parseInt(hashMap.get("sca"))).setNotifyNumGroup(NumberParser.parseIntOr(hashMap.get("ngc"), 0)).setSendNum(NumberParser.parseIntOr(hashMap.get("ns30"), 0)).addAllAppShield30Day(StringUtils.splitToList(hashMap.get("ssa30d"), ",")).addAllSilentInfo(parseActionTimestamps(hashMap.get("soa24h"))).setClearNumDay(NumberParser.parseIntOr(hashMap.get("ca24h"), 0)).setClearNumHour(NumberParser.parseIntOr(hashMap.get("ca1h"), 0)).setClickNumDay(NumberParser.parseIntOr(hashMap.get("vpc24h"), 0)).setClickNumHour(NumberParser.parseIntOr(hashMap.get("vpc1h"), 0)).addAllClearInfo(parseActionCounts(hashMap.get("sr24"))).build();
            msgFeatureBuilder.setChannelPriority(NumberParser.parseIntOr(hashMap.get("impt"), 0)).setNotifyNumApp(NumberParser.parseIntOr(hashMap.get("pnc"), 0)).setSilentSwitch(NumberParser.parseIntOr(hashMap.get("pss"), 0)).setSendNumApp(NumberParser.parseIntOr(hashMap.get("pn30"), 0));
            timestamp = NumberParser.parseLong(hashMap.get("time"));
            serverParams = hashMap.get("ctag") != null ? hashMap.get("ctag") : "";
        } else {
            // The app is looked up by the message's large-icon URL and user id. With no entry, the
            // target install time becomes -1.
            AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(storedMessage.getLargeIconUrl(), storedMessage.getUserId());
            userDeviceFeature = VmicFeaturePbClient.UserDeviceFeature.newBuilder().setForegrounpPkg(AbeProcessObserver.getInstance().getCurrentForegroundPkgName()).setForegrounpPkgTime(AbeProcessObserver.getInstance().getCurrentForePkgStayTime()).setNetType(NetUtils.getNetworkTypeCode(PushCoreController.getInstance().getContext())).setPowerMode(PowerSaveManager.getInstance().getPowerSaveType()).setFocusMode(FocusModeManager.getInstance().getCurrentFocusMode()).setIsGameMode(GameModeManager.getInstance().isGameMode() ? 1 : 0).setIsMultipleWindow(MultiWindowManager.getInstance().isMultiWindow() ? 1 : 0).setIsHorizontalWindow(DeviceUtil.getOrientation()).setTargetPkgInstallTime(appInfo != null ? appInfo.getFirstInstallTime() : -1L).setModel(DeviceFeatureCollector.getCachedInfo()).setRam(DeviceFeatureCollector.getRamConfig()).setRom(DeviceFeatureCollector.getRomConfig()).setDeviceAge(DeviceFeatureCollector.getDeviceAge()).setFreeStorage(DeviceFeatureCollector.getFreeStorageMb()).setScreenState(DeviceFeatureCollector.isScreenOn()).setScreenOnDuration(DeviceFeatureCollector.getScreenOnDuration()).setRingerMode(DeviceFeatureCollector.getRingerMode()).setVolumeLevel(DeviceFeatureCollector.getNotificationVolumePercent()).build();
            FeatureLists featureLists = NotificationBarStats.getShieldCloseFeatures();
            NotificationBarStats.NotifyCounts notifyCounts = NotificationBarStats.getNotifyCounts(storedMessage.getLargeIconUrl());
            // Notification counts are fetched once, and that snapshot supplies notifyNum,
            // notifyNumGroup and notifyNumApp, so the three come from the same read.
            userNoticeFeature = VmicFeaturePbClient.UserNoticeFeature.newBuilder().setNotifyNum(notifyCounts.notifyNum).setIsPullDown(NotificationBarStats.getPullDownState()).addAllAppShieldDay(featureLists.getAppShieldDay()).addAllAppShieldHour(featureLists.getAppShieldHour()).setAppShieldNum(featureLists.getAppShieldNum()).addAllAppCloseDay(featureLists.getAppCloseDay()).addAllAppCloseHour(featureLists.getAppCloseHour()).setAppCloseNum(featureLists.getAppCloseNum()).setNotifyNumGroup(notifyCounts.notifyNumGroup).setSendNum(NotificationBarStats.getSendNum()).addAllAppShield30Day(featureLists.getAppShield30Day()).addAllSilentInfo(parseActionTimestamps(UserBehaviorFeatureCollector.getSilentOpenEvents())).setClearNumDay(UserBehaviorFeatureCollector.countClearAllEventsInLastDay()).setClearNumHour(UserBehaviorFeatureCollector.countClearAllEventsInLastHour()).setClickNumDay(UserBehaviorFeatureCollector.countVpushClickEventsInLastDay()).setClickNumHour(UserBehaviorFeatureCollector.countVpushClickEventsInLastHour()).addAllClearInfo(parseActionCounts(UserBehaviorFeatureCollector.getSwipeRemoveEventSummary())).build();
            msgFeatureBuilder.setChannelPriority(NotificationChannelManager.getInstance().getChannelImportance(storedMessage.getAppPackage(), storedMessage.getChannelId())).setNotifyNumApp(notifyCounts.notifyNumApp).setSilentSwitch(NotificationChannelManager.getInstance().isAppSilenceOpen(storedMessage.getAppPackage()) ? 1 : 0).setSendNumApp(NotificationBarStats.getAppSendNum(storedMessage.getLargeIconUrl()));
            serverParams = CloudTagManager.getInstance().getCloudTags();
        }
        VmicFeaturePbClient.MsgFeature msgFeature = msgFeatureBuilder.build();
        VmicFeaturePbClient.Request request = VmicFeaturePbClient.Request.newBuilder().setTimestamp(timestamp).setUserDeviceFeature(userDeviceFeature).setUserNoticeFeature(userNoticeFeature).addMsgFeatures(msgFeature).setServerParams(serverParams).build();
        logRequest(request);
        // The paths are passed as model file, model directory and sparse table, in the order
        // runNoticeModel forwards them to the native call.
        return runNoticeModel(request.toByteArray(), this.modelFilePath, this.modelDirPath, this.sparseTablePath);
    }

    /**
     * Runs the checks in order and returns the first non-zero code. The so config is checked
     * before the model files because preCheckModelFiles compares minimumSoVersion against
     * soModelInfo. The blacklist needs both configs, and libraries are loaded only after all
     * config checks pass. The frequency limit is consulted after loading. Only when every check
     * passes is the model run, on the common executor.
     */
    private float computeShieldProbability(MessageStore.StoredMessage storedMessage, HashMap<String, String> hashMap) {
        if (!DeviceUtil.isArm64Device()) {
            return -106.0f;
        }
        if (EndSideModelManager.getInstance().isPhoneMemoryBelowThreshold()) {
            return -117.0f;
        }
        float preCheckSoFiles = preCheckSoFiles();
        if (preCheckSoFiles != 0.0f) {
            Logger2.warn("ShieldModelManager", "so file pre check is error");
            return preCheckSoFiles;
        }
        float preCheckModelFiles = preCheckModelFiles();
        if (preCheckModelFiles != 0.0f) {
            Logger2.warn("ShieldModelManager", "model file pre check is error");
            return preCheckModelFiles;
        }
        float checkBlackList = checkBlackList(storedMessage.getShieldModelBlackList());
        if (checkBlackList != 0.0f) {
            Logger2.debug("ShieldModelManager", "model or so version is in black list");
            return checkBlackList;
        }
        float loadSoFiles = loadSoFiles();
        if (loadSoFiles != 0.0f) {
            return loadSoFiles;
        }
        // A false result from tryIncrease(3) ends the call with -105. reportException does not
        // send this code.
        if (!FrequencyStrategy.getInstance().tryIncrease(3)) {
            return -105.0f;
        }
        if (!this.listenerRegistered) {
            EndSideModelManager.getInstance().addModelUpdateListener(this);
            this.listenerRegistered = true;
        }
        // Feature collection and the model run happen on a shared executor, so the caller waits at
        // most 1000 ms for the result.
        Future submit = ThreadPools.getCommonExecutor().submit(new Callable<Float>() {
            @Override
            public Float call() {
                return Float.valueOf(ShieldModelManager.this.collectFeatures(storedMessage, hashMap));
            }
        });
        try {
            return ((Float) submit.get(1000L, TimeUnit.MILLISECONDS)).floatValue();
        } catch (TimeoutException e) {
            Logger2.error("ShieldModelManager", "collectFeatureAndRunModel timeout exception:", e);
            // Timeouts are only logged, not reported. getShieldProbability still reports -103 as
            // an invalid result.
            return -103.0f;
        } catch (Exception e2) {
            Logger2.error("ShieldModelManager", "collectFeatureAndRunModel exception:", e2);
            reportException(-104.0f, e2.getMessage(), storedMessage.getMessageId());
            return -104.0f;
        }
    }

    /**
     * Returns -107 when no so config is cached, and 0 once loading has succeeded. Otherwise it
     * makes up to three attempts, one per call. Each attempt checks the directory, gathers its .so
     * paths and loads them through SoFileLoader. On success, the so and model config versions are
     * stored as the local versions. A fourth failing call returns the last code without trying
     * again.
     */
    private float loadSoFiles() {
        ModelConfigInfo modelConfigInfo = this.soModelInfo;
        if (modelConfigInfo == null) {
            return -107.0f;
        }
        if (this.soLoadResult != 0.0f) {
            if (this.loadRetryCount >= 3) {
                Logger2.debug("ShieldModelManager", "load result:" + this.soLoadResult);
                return this.soLoadResult;
            }
            this.loadRetryCount++;
            try {
                String modelDirectory = modelConfigInfo.getModelDirectory();
                File file = new File(modelDirectory);
                // A missing or empty directory still counts as an attempt, so three such calls use
                // up all retries.
                if (!file.isDirectory()) {
                    Logger2.warn("ShieldModelManager", "soDirectory error");
                    this.soLoadResult = -107.0f;
                    Logger2.debug("ShieldModelManager", "load result:" + this.soLoadResult);
                    return this.soLoadResult;
                }
                File[] listFiles = file.listFiles();
                if (CollectionUtils.isEmptyArray(listFiles)) {
                    Logger2.warn("ShieldModelManager", "soFiles is empty");
                    this.soLoadResult = -107.0f;
                    Logger2.debug("ShieldModelManager", "load result:" + this.soLoadResult);
                    return this.soLoadResult;
                }
                ArrayList<String> arrayList = new ArrayList<>();
                for (File file2 : listFiles) {
                    String absolutePath = file2.getAbsolutePath();
                    if (file2.exists() && absolutePath.endsWith(".so")) {
                        arrayList.add(file2.getAbsolutePath());
                    }
                }
                if (listFiles.length == SoFileLoader.loadSoLibraries(arrayList)) {
                    Logger2.debug("ShieldModelManager", "load library finish");
                    this.soLoadResult = 0.0f;
                    EndSideModelManager.getInstance().putLocalModelVersion("ShieldModelSo", this.soModelInfo.getModelVersion());
                    // modelInfo is non-null here because preCheckModelFiles returned 0 before this
                    // method was called.
                    EndSideModelManager.getInstance().putLocalModelVersion("ShieldModelConfig", this.modelInfo.getModelVersion());
                }
            } catch (Throwable e) {
                Logger2.error("ShieldModelManager", "load failed ", e);
                this.soLoadResult = -108.0f;
                reportException(-108.0f, e.getMessage(), "");
            }
        }
        Logger2.debug("ShieldModelManager", "load result:" + this.soLoadResult);
        return this.soLoadResult;
    }

    /**
     * An open interval that excludes every negative status code as well as exactly 0 and 1. For
     * example, 0.5 passes, and both -103 and 1.0 fail.
     */
    private boolean isValidProbability(float f) {
        return f > 0.0f && f < 1.0f;
    }

    private void logRequest(VmicFeaturePbClient.Request request) {
        if (Logger2.isDebugEnabled() && request != null) {
            Logger2.debugParts("ShieldModelManager", "pbObj:", request);
        }
    }

    /**
     * Returns 0 at once when the config and all three paths are cached. Otherwise it reparses the
     * config JSON from prefs and requires a valid config with a "minimumSoVersion" extra. It
     * returns -112 when the so version is lower than that minimum, for example minimum 5 and so
     * version 4. It then requires the directory to contain shieldmodel.vaimlite and sparse_table.
     */
    private float preCheckModelFiles() {
        if (this.modelInfo != null && !TextUtils.isEmpty(this.modelFilePath) && !TextUtils.isEmpty(this.sparseTablePath) && !TextUtils.isEmpty(this.modelDirPath)) {
            return 0.0f;
        }
        ModelConfigInfo fromJson = ModelConfigJsonUtil.fromJson(DependencyManager.getInstance().getPrefs().getLocalModelVersion("ShieldModelConfig"));
        this.modelInfo = fromJson;
        if (fromJson == null || !fromJson.isValid()) {
            Logger2.warn("ShieldModelManager", "local model file config is null");
            return -110.0f;
        }
        Map<String, String> extraParams = this.modelInfo.getExtraParams();
        if (extraParams == null || !extraParams.containsKey("minimumSoVersion")) {
            return -111.0f;
        }
        long parseLong = NumberParser.parseLong(extraParams.get("minimumSoVersion"));
        ModelConfigInfo modelConfigInfo = this.soModelInfo;
        // soModelInfo is set at this point because preCheckSoFiles passed first in
        // computeShieldProbability.
        if (modelConfigInfo != null && modelConfigInfo.getModelVersion() < parseLong) {
            Logger2.warnParts("ShieldModelManager", "minimumSoVersionCode:", Long.valueOf(parseLong), " soVersion:", Long.valueOf(this.soModelInfo.getModelVersion()));
            return -112.0f;
        }
        String str = this.modelInfo.getModelDirectory() + "/shieldmodel.vaimlite";
        String str2 = this.modelInfo.getModelDirectory() + "/sparse_table";
        File file = new File(this.modelInfo.getModelDirectory());
        File file2 = new File(str);
        File file3 = new File(str2);
        Logger2.debugParts("ShieldModelManager", "vaimLiteFile:", str, "sparseTableFile:", str2);
        if (!file.isDirectory() || !file2.exists() || !file3.exists()) {
            // Blanking the stored config means later calls fail with -110, and do not keep probing
            // the same missing files, until a new config is stored.
            DependencyManager.getInstance().getPrefs().setLocalModelVersion("ShieldModelConfig", "");
            return -109.0f;
        }
        // The paths are assigned only after every check passes, so the fast path at the top never
        // sees a partial set.
        this.modelDirPath = file.getAbsolutePath();
        this.modelFilePath = file2.getAbsolutePath();
        this.sparseTablePath = file3.getAbsolutePath();
        return 0.0f;
    }

    /**
     * Returns 0 if the so config is cached. Otherwise it caches a valid stored config whose
     * directory exists and lists at least one entry. A valid config with a missing or empty
     * directory is blanked in prefs. An invalid or absent config returns -107 and leaves prefs
     * unchanged.
     */
    private float preCheckSoFiles() {
        if (this.soModelInfo != null) {
            return 0.0f;
        }
        ModelConfigInfo fromJson = ModelConfigJsonUtil.fromJson(DependencyManager.getInstance().getPrefs().getLocalModelVersion("ShieldModelSo"));
        if (fromJson != null && fromJson.isValid()) {
            File soDirectory = new File(fromJson.getModelDirectory());
            if (soDirectory.exists() && !CollectionUtils.isEmptyArray(soDirectory.listFiles())) {
                this.soModelInfo = fromJson;
                return 0.0f;
            }
            DependencyManager.getInstance().getPrefs().setLocalModelVersion("ShieldModelSo", "");
        }
        return -107.0f;
    }

    /**
     * Sends a report with the code, optional message and message id. Codes -106 and -105 are never
     * sent. Codes -108 and -104 are sent only with a non-empty message. They are reported with the
     * exception message where they arise, so the empty-message call from getShieldProbability does
     * not send them again.
     */
    private void reportException(float f, String str, String str2) {
        Logger2.debug("ShieldModelManager", "reportShieldModelException errorCode:" + f + ", errorMsg:" + str + ", msgId:" + str2);
        if (f == -106.0f || f == -105.0f) {
            return;
        }
        if ((f == -108.0f || f == -104.0f) && TextUtils.isEmpty(str)) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // String.valueOf on a float gives text like "-109.0".
        hashMap.put("errCode", String.valueOf(f));
        if (this.soModelInfo != null && this.modelInfo != null) {
            // Both fields are joined with "#", so an so version of 3 and a model version of 7 give
            // loc_ver "3#7".
            hashMap.put("file_id", this.soModelInfo.getFunctionKey() + "#" + this.modelInfo.getFunctionKey());
            hashMap.put("loc_ver", this.soModelInfo.getModelVersion() + "#" + this.modelInfo.getModelVersion());
        }
        if (!TextUtils.isEmpty(str)) {
            hashMap.put("errMsg", str);
        }
        if (!TextUtils.isEmpty(str2)) {
            hashMap.put("message_id", str2);
        }
        ReporterCenter.getInstance().report(new OfflineMessage("00545|050", hashMap));
    }

    /**
     * Reacts only to the "ShieldModelConfig" key, and only when the new version is higher than the
     * cached config's. It clears the cached config and paths so the next preCheckModelFiles
     * reloads them from prefs. When no config is cached, nothing is reset.
     */
    @Override
    public void onFileUpdated(String key, long version) {
        if ("ShieldModelConfig".equals(key)) {
            ModelConfigInfo modelConfigInfo = this.modelInfo;
            if (modelConfigInfo != null && version > modelConfigInfo.getModelVersion()) {
                Logger2.info("ShieldModelManager", "model file has update, reset model file");
                this.modelInfo = null;
                this.modelFilePath = null;
                this.sparseTablePath = null;
                this.modelDirPath = null;
            }
        }
    }

    /**
     * Reading removes the entry. A second read for the same identity, a missing key, or an empty
     * or never-created cache all give -114.
     */
    public float getCachedProbability(MessageIdentity messageIdentity) {
        if (CollectionUtils.isEmptyMap(probabilityCache)) {
            return -114.0f;
        }
        Float remove = probabilityCache.remove(messageIdentity);
        Logger2.debugParts("ShieldModelManager", "getCachedShieldProbability:", messageIdentity, " cache size:", Integer.valueOf(probabilityCache.size()));
        return remove == null ? -114.0f : remove.floatValue();
    }

    /**
     * Returns 0 until preCheckModelFiles has assigned a config. After a failed check, it can
     * return the version of an invalid config.
     */
    public long getModelVersion() {
        ModelConfigInfo modelConfigInfo = this.modelInfo;
        if (modelConfigInfo != null) {
            return modelConfigInfo.getModelVersion();
        }
        return 0L;
    }

    /**
     * A null message returns -1 without caching or notifying the listener. Any result outside
     * (0,1) is reported, and an unexpected throwable becomes -113. The result, including a status
     * code, is cached under the message record unless the message is a repeat. The listener then
     * receives the caller's map and the result.
     */
    public float getShieldProbability(MessageStore.StoredMessage storedMessage, HashMap<String, String> hashMap) {
        float f;
        if (storedMessage == null) {
            return -1.0f;
        }
        try {
            float computeShieldProbability = computeShieldProbability(storedMessage, hashMap);
            if (!isValidProbability(computeShieldProbability)) {
                reportException(computeShieldProbability, "", storedMessage.getMessageId());
            }
            f = computeShieldProbability;
        } catch (Throwable th) {
            Logger2.error("ShieldModelManager", "getShieldProbability exception", th);
            reportException(-113.0f, th.getMessage(), storedMessage.getMessageId());
            f = -113.0f;
        }
        if (!storedMessage.isRepeat()) {
            cacheProbability(storedMessage.getMessageRecord(), f);
        }
        ShieldProbabilityListener shieldProbabilityListener = this.probabilityListener;
        if (shieldProbabilityListener != null) {
            shieldProbabilityListener.onShieldProbability(hashMap, f);
        }
        return f;
    }

    /**
     * Returns the first element of the native result. A null or empty array gives -102, and any
     * throwable from the native call gives -101.
     */
    public float runNoticeModel(byte[] bArr, String str, String str2, String str3) {
        try {
            float[] noticeShieldProbability = ShieldModelUtils.getNoticeShieldProbability(bArr, str, str2, str3);
            Logger2.debugParts("ShieldModelManager", "getNoticeShieldProbability result:" + Arrays.toString(noticeShieldProbability), "modelPath:", str, "configPath", str2, "sparseTable", str3);
            if (noticeShieldProbability != null && noticeShieldProbability.length > 0) {
                return noticeShieldProbability[0];
            }
            return -102.0f;
        } catch (Throwable th) {
            Logger2.error("ShieldModelManager", "getNoticeShieldProbability error", th);
            return -101.0f;
        }
    }

    /**
     * Returns true only when the value is a real probability strictly above the server-configured
     * threshold for the app id. Status codes are never too high. With a threshold of 0.8, 0.8
     * gives false and 0.81 gives true.
     */
    public boolean isProbabilityTooHigh(String str, float f) {
        Logger2.info("ShieldModelManager", "isShieldProbabilityTooHigh appId:" + str + ",shieldProbability:" + f);
        if (!isValidProbability(f)) {
            return false;
        }
        float shieldModelThreshold = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getShieldModelThreshold(str);
        Logger2.debugParts("ShieldModelManager", "configThreshold\uff1a", Float.valueOf(shieldModelThreshold));
        return f > shieldModelThreshold;
    }

    /**
     * Holds a single listener. A new one replaces the previous one, and null stops notifications.
     */
    public void setProbabilityListener(ShieldProbabilityListener shieldProbabilityListener) {
        this.probabilityListener = shieldProbabilityListener;
    }
}
