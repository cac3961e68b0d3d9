/*
 * Runs one model upgrade as a queued task and reports a single result to the caller's listener.
 * startUpgrade registers with UpgradeManager and checks its preconditions. It then either unpacks
 * a zip already on disk, accepts an existing folder whose config.json matches the wanted version,
 * or calls doUpgrade. Download callbacks verify the md5, unzip, and build a ModelFileDescription
 * from config.json with local paths. Every path first stores its outcome in resultCode;
 * onUpgradeDestroy then unregisters the task and passes that code and any description to
 * UpgradeManager for delivery. Instances come from Builder, which picks the concrete subclass
 * through UpgradeFactory.
 */
package com.vivo.modelsdk.common.upgrademode;

import android.content.Context;

import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.core.TaskQueue;
import com.vivo.modelsdk.common.interfaces.OnDownloadListener;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgrademode.download.BaseDownloadTask;
import com.vivo.modelsdk.common.upgrademode.download.DownloadCallback;
import com.vivo.modelsdk.common.upgrademode.download.DownloadConfig;
import com.vivo.modelsdk.common.upgrademode.download.DownloadManager;
import com.vivo.modelsdk.common.upgrademode.download.DownloadResumer;
import com.vivo.modelsdk.common.upgrademode.download.DownloadState;
import com.vivo.modelsdk.common.utils.FileUtils;
import com.vivo.modelsdk.common.utils.JsonUtils;
import com.vivo.modelsdk.common.utils.ZipUtils;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UpgradeTask implements TaskQueue.QueuedTask, Upgrade, BaseDownloadTask.ProgressListener, DownloadCallback {

    protected Context context;
    private BaseDownloadTask downloadTask;
    private String logTag;
    private
    DownloadConfig downloadConfig;
    private
    OnDownloadListener listener;
    /**
     * The pending outcome, overwritten by each step; if it is still null when reporting, an
     * unknown-error result is used.
     */
    private
    DownloadResultCode resultCode;
    private
    String taskUuid;
    protected
    ModelUpdateInfo updateInfo;
    private
    ModelFileDescription fileDescription;

    /**
     * An update whose level is LEVEL_NONE is refused in checkCanContinueUpgrade.
     */
    public static final int LEVEL_NONE = -1;
    public static final int LEVEL_MODEL_USER_UPGRADE = 10;    // 用户升级
    public static final int LEVEL_MODEL_NORMAL_UPGRADE = 11;  // 普通升级
    public static final int LEVEL_MODEL_FORCE_UPGRADE = 12;   // 强制升级

    public static final String TEMP_FILE_SUFFIX_HAND = "_hand";
    public static final String TEMP_FILE_SUFFIX_NO_HAND = "_nohand";

    public UpgradeTask(Builder builder) {
        this.context = builder.context;
        this.updateInfo = builder.updateInfo;
        this.listener = builder.listener;
        this.downloadConfig = builder.downloadConfig;

        // A fresh random id per task, used in the log tag and passed to the download task as its
        // model id. DownloadManager itself is keyed by getModelId.
        this.taskUuid = UUID.randomUUID().toString();
        this.logTag = "upgrade task[" + this.taskUuid + "] ";
        Logger.info("BaseUpgrade", logTag + "on constructor()");
    }

    /**
     * 回调结果给调用者
     */
    public void onUpgradeDestroy() {
        // Unregisters first, then substitutes an unknown-error result when no path set one, so the
        // listener always receives a code.
        UpgradeManager.InstanceHolder.instance.removeTask(this);
        if (resultCode == null) {
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_UNKNOWN_ERROR, "unknown error");
        }
        DownloadResultCode result = resultCode;
        ModelFileDescription description = fileDescription;
        Logger.info("BaseUpgrade", logTag + "on callUpgradeResultToCaller(), result code=" + result);
        UpgradeManager.InstanceHolder.instance.notifyResult(result, listener, description, updateInfo);
    }

    /**
     * Hook that Builder.build calls right after creation; it does nothing here.
     */
    public void onUpgradeCreate() {

    }

    /**
     * 任务开始
     */
    public void startUpgrade() {
        Logger.debug("BaseUpgrade", logTag + "on preStartUpgrade()");
        // 升级之前先看是否有同id的更高优先级任务在执行
        if (!UpgradeManager.InstanceHolder.instance.addTask(this)) {
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_EXIT_HIGHER_PRIORITY_UPGRADE, "a higher priority upgrade task with the same id already exists");
            onUpgradeDestroy();
            return;
        }

        // 检查是否可以升级
        if (!checkCanContinueUpgrade()) {
            onUpgradeDestroy();
            return;
        }

        Logger.debug("BaseUpgrade", logTag + "on doStartUpgrade()");
        // 压缩包存在但未解压的直接解压
        FileStorage.getInstance();
        // A leftover zip skips the download: onDownloadSuccess checks its md5, unzips it, deletes
        // it and reports.
        if (FileStorage.isZipFileExists(updateInfo)) {
            Logger.debug("BaseUpgrade", "zip file is exists");
            onDownloadSuccess(FileStorage.getInstance().getFile(updateInfo.filename));
            return;
        }
        // 目标文件夹已存在且版本一致时直接返回
        FileStorage.getInstance();
        if (FileStorage.isModelDirExists(updateInfo)) {
            ModelFileDescription readFileDescription = readConfig();
            // A missing, unparsable or differently versioned config.json means the folder is
            // stale, so a new download starts.
            if (readFileDescription == null || !isSameVersion(readFileDescription)) {
                doUpgrade();
            } else {
                // replace removes every ".zip" occurrence from the file name to get the folder,
                // for example "yolo.zip" becomes "yolo". finishWithFiles rereads config.json to
                // fill the paths.
                finishWithFiles(FileStorage.getInstance().getFile(updateInfo.filename.replace(".zip", "")).getAbsolutePath(), DownloadResultCode.DOWNLOAD_SUCCESS_TARGET_FILE_EXIST, "target file is exist");
                onUpgradeDestroy();
            }
            return;
        }
        Logger.info("BaseUpgrade", logTag + "file do not exists,doUpgrade");
        doUpgrade();
    }

    /**
     * 与本地文件对比，判断模型版本是否相同
     */
    private boolean isSameVersion(ModelFileDescription description) {
        if (description == null) {
            return false;
        }
        return description.version == updateInfo.version && description.versionName.equals(updateInfo.versionName);
    }

    /**
     * 任务停止
     */
    public void stopUpgrade() {
        Logger.info("BaseUpgrade", logTag + "on stopUpgrade()");
        cancelDownload();
    }

    /**
     * 检查失败会回调结果给调用者
     *
     * @return true：可以升级；false：不能升级
     */
    public boolean checkCanContinueUpgrade() {
        // Checks run in order and the first failure decides the code. A null downloadConfig
        // passes, and a timeout of zero is accepted.
        if (ModelSdkConfig.getInstance().getContext() == null
                || updateInfo == null) {
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_PARAMS_ERROR, "download params error");
            return false;
        }
        if (downloadConfig != null && downloadConfig.getDownloadTimeout() < 0) {
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_PARAMS_ERROR, "download config timeout less than zero");
            return false;
        }
        if (updateInfo.level == LEVEL_NONE) {
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_UPDATE_INFO_ERROR, "download level is none");
            return false;
        }
        if (!updateInfo.needUpdate) {
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_NOT_NEED_UPGRADE, "model does not need to be updated");
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        stopUpgrade();
    }

    @Override
    public String getTaskId() {
        // The queue identifies tasks by model key, not by taskUuid.
        return getModelId();
    }

    @Override
    public int getPriority() {
        // Every task reports priority 1 whatever its upgrade level.
        return 1;
    }

    /**
     * 执行下载
     * @param taskClz   下载任务的真实class
     * @param resumer   支持断点续传
     * @param saveDir   自定义存放目录
     */
    protected final void executeDownload(Class<? extends BaseDownloadTask> taskClz, DownloadResumer resumer, String saveDir) {
        Logger.info("BaseUpgrade", logTag + "on executeDownload()");

        // This object serves as both progress listener and result callback, so the download's
        // outcome returns to onDownloadSuccess, onDownloadFailed or onDownloadCancel.
        downloadTask = new BaseDownloadTask.TaskBuilder(taskClz)
                .setUpdateInfo(updateInfo)
                .setProgressListener((BaseDownloadTask.ProgressListener) this)
                .setResumer(resumer)
                .setCallback(this)
                .setConfig(downloadConfig)
                .setSavePath(saveDir)
                .setModelId(taskUuid)
                .build();

        // Registered under the model key, the same key cancelDownload uses.
        DownloadManager.getInstance().addTask(getModelId(), downloadTask);
        UpgradeManager.InstanceHolder.instance.notifyStart(listener);
    }

    public void cancelDownload() {
        DownloadManager.getInstance().cancelTask(getModelId());
    }

    /**
     * downloadTask is set only by executeDownload, so call resume and pause only after a download
     * has been started.
     */
    public void resume() {
        downloadTask.onDownloadStart();
    }

    public void pause() {
        downloadTask.onDownloadStop();
    }

    /**
     *  处理下载文件存在的情况
     *  @param filePath 下载文件存储的路径
     */
    public void dealDownloadFileExist(String filePath) {
    }

    @Override
    public void onDownloadCancel() {
        // The cancellation is reported to the caller as code 2204.
        resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_DOWNLOAD_CANCELED, "download was canceled");
        onUpgradeDestroy();
    }

    @Override
    public void onDownloadPause(DownloadPauseReason reason) {
        UpgradeManager.InstanceHolder.instance.notifyPaused(listener, reason);
    }

    @Override
    public void onDownloadResume() {
        UpgradeManager.InstanceHolder.instance.notifyResume(listener);
    }

    /**
     * 下载完成后解压文件 XXX.zip 到 XXX 文件夹下
     * @param downloadFile 下载下来的文件
     */
    @Override
    public void onDownloadSuccess(File downloadFile) {
        // Example: ".../yolo.zip" gives rawFileName "yolo" and targetFolder ".../yolo" next to the
        // zip.
        String rawFileName = downloadFile.getName().replace(".zip", "");
        String targetFolder = downloadFile.getParentFile().getAbsolutePath() + "/" + rawFileName;
        if (checkMd5(downloadFile)) {
            Logger.info("BaseUpgrade", logTag + "check md5 is success,being unzip... ,folder=" + targetFolder);
            boolean success = ZipUtils.unzip(downloadFile.getAbsolutePath(), targetFolder);
            if (!success) {
                // On failure finishWithFiles is skipped, so fileDescription stays unset for the
                // report.
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_UNZIP, "unzip fail");
            } else {
                finishWithFiles(targetFolder, DownloadResultCode.DOWNLOAD_SUCCESS, "download success");
            }
        } else {
            Logger.info("BaseUpgrade", logTag + "check md5 is fail");
            resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_FILE_CHECK_FAILED, "file md5 is error");
        }
        // The zip is deleted on every outcome, so a failed check or unzip leads to a full download
        // next time.
        downloadFile.delete();
        onUpgradeDestroy();
    }

    @Override
    public void onDownloadFailed(DownloadState error) {
        // This local shadows the field; the field is assigned after the switch.
        DownloadResultCode resultCode;
        // Each DownloadState code listed here maps to a result code. Any other code becomes an
        // unknown error carrying the state's own message, and 7 also maps to unknown error but
        // with a fixed message.
        switch (error.getCode()) {
            case 1:
            case 2:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_DOWNLOAD_NETWORK_FAILED, "network error");
                break;
            case 3:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_DOWNLOAD_LOW_DISK, "low disk");
                break;
            case 7:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_UNKNOWN_ERROR, "retry exceed limit");
                break;
            case 8:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_DOWNLOAD_OVERTIME, "download timeout");
                break;
            case 9:
            case 23:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_FILE_INVALID, "file invalid");
                break;
            case 27:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_ILLEGAL_DOWNLOAD_REQUEST, error.getMessage());
                break;
            default:
                resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_UNKNOWN_ERROR, error.getMessage());
        }

        this.resultCode = resultCode;
        onUpgradeDestroy();
    }

    @Override
    public void onProgressUpdate(float progress, boolean notify) {
        // Every update is forwarded, whatever the notify flag says.
        UpgradeManager.InstanceHolder.instance.notifyProgress(listener, progress);
    }

    private boolean checkMd5(File downloadFile) {
        try {
            final String currentMd5 = FileUtils.getFileMd5(downloadFile.getAbsolutePath());
            // Compared case-insensitively. Any exception, including a null expected md5, returns
            // false and leads to code 2206.
            return updateInfo.md5.equalsIgnoreCase(currentMd5);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills the description's local paths and sets the final code. It rereads config.json from the
     * storage root rather than from folderPath. A missing config, absent package list or version
     * mismatch records 2207 instead and keeps no description.
     */
    private void finishWithFiles(String folderPath, int resultCode, String msg) {
        ModelFileDescription description = readConfig();
        // The parser always supplies a list, so an empty algPkgs array passes and gives a
        // description with no packages.
        if (description == null || description.algorithmFileDescriptions == null || !isSameVersion(description)) {

            Logger.debug("BaseUpgrade", "ModelFileDescription=" + description);
            this.resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_FILE_INVALID, "config.json is error");
            return;
        }
        List<String> paths = new ArrayList<>();
        for (ModelFileDescription.AlgorithmFileDescription algorithmFileDescription : description.algorithmFileDescriptions) {
            paths.add(folderPath + "/" + algorithmFileDescription.alias);
            algorithmFileDescription.filePath = folderPath + "/" + algorithmFileDescription.alias;

            List<ModelFileDescription.FileInfo> fileInfos = algorithmFileDescription.getFileInfos();
            // When the config lists no files, the package folder on disk is listed instead; a
            // missing or empty folder fails the whole upgrade with 2207.
            if (fileInfos == null || fileInfos.isEmpty()) {
                fileInfos = listFileInfos(algorithmFileDescription.filePath);
                if (fileInfos == null) {
                    Logger.debug("BaseUpgrade", "filesInfos = null ,ModelFileDescription=" + description);
                    this.resultCode = new DownloadResultCode(DownloadResultCode.DOWNLOAD_FAILED_FILE_INVALID, "config.json is error");
                    return;
                }
            }
            for (ModelFileDescription.FileInfo fileInfo : fileInfos) {
                // Example: package path ".../yolo/yolo" and file "1.txt" give
                // ".../yolo/yolo/1.txt".
                fileInfo.filePath = algorithmFileDescription.filePath + "/" + fileInfo.getFileName();
            }
            algorithmFileDescription.fileInfos = fileInfos;
        }

        description.filePath = folderPath;
        fileDescription = description;
        // 设置状态码
        this.resultCode = new DownloadResultCode(resultCode, msg);
    }

    public String getModelId() {
        return updateInfo.functionKey;
    }

    public
    ModelUpdateInfo getModelUpdateInfo() {
        return updateInfo;
    }

    public int getUpgradeLevel() {
        return updateInfo.level;
    }

    public static final class Builder {

        private ModelUpdateInfo updateInfo;
        private DownloadConfig downloadConfig;
        private OnDownloadListener listener;
        private Context context;
        /**
         * Kept only for getLevel; the task's constructor does not read it, and getUpgradeLevel
         * comes from updateInfo.
         */
        private int level;

        public Builder(Context context, int level) {
            this.context = context;
            this.level = level;
        }

        public final Builder setUpdateInfo(ModelUpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        /**
         * 设置用户的下载回调
         */
        public final Builder setListener(OnDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置用户的下载配置
         */
        public final Builder setDownloadConfig(DownloadConfig downloadConfig) {
            this.downloadConfig = downloadConfig;
            return this;
        }

        public final UpgradeTask build() {
            // The subclass depends on the upgrade type configured in ModelSdkConfig, and
            // onUpgradeCreate runs before the task is handed back.
            UpgradeTask upgrade = UpgradeFactory.getInstance(ModelSdkConfig.getInstance().getUpgradeType()).createUpgrade(this);
            upgrade.onUpgradeCreate();
            return upgrade;
        }

        public final int getLevel() {
            return level;
        }
    }

    /**
     * Any parse error, including a non-object array element failing the cast, makes the whole
     * result null. A missing "algPkgs" or "fileInfos" gives an empty list, not null. Paths are
     * left unset.
     */
    private static ModelFileDescription parseConfig(String configContent) {
        //JSON格式：
        try {
            ModelFileDescription fileDescription = new ModelFileDescription();
            fileDescription.rawData = configContent;
            JSONObject jsonObject = new JSONObject(configContent);

            //1. 解析并写入最外层的信息
            fileDescription.functionKey = JsonUtils.getString("functionKey", jsonObject);
            fileDescription.functionName = JsonUtils.getString("functionName", jsonObject);
            fileDescription.version = JsonUtils.getLong("version", jsonObject);
            fileDescription.versionName = JsonUtils.getString("versionName", jsonObject);
            fileDescription.pkgName = JsonUtils.getString("pkgName", jsonObject);

            //2. 解析算法信息（可多个）
            JSONArray algorithmPackages = JsonUtils.getJSONArray("algPkgs", jsonObject);
            List<ModelFileDescription.AlgorithmFileDescription> algorithmFileDescriptions = new ArrayList<>();
            if (algorithmPackages != null) {
                for (int i = 0; i < algorithmPackages.length(); i++) {
                    JSONObject algorithmPackage = (JSONObject) algorithmPackages.get(i);
                    ModelFileDescription.AlgorithmFileDescription algorithmFileDescription = new ModelFileDescription.AlgorithmFileDescription();
                    algorithmFileDescription.alias = JsonUtils.getString("alias", algorithmPackage);
                    algorithmFileDescription.name = JsonUtils.getString("name", algorithmPackage);
                    algorithmFileDescription.version = JsonUtils.getLong("version", algorithmPackage);
                    algorithmFileDescription.versionName = JsonUtils.getString("versionName", algorithmPackage);

                    //3.解析文件信息
                    JSONArray fileInfos = JsonUtils.getJSONArray("fileInfos", algorithmPackage);
                    List<ModelFileDescription.FileInfo> fileInfoList = new ArrayList<>();
                    if (fileInfos != null) {
                        for (int j = 0; j < fileInfos.length(); j++) {
                            ModelFileDescription.FileInfo info = new ModelFileDescription.FileInfo();
                            JSONObject fileInfo = (JSONObject) fileInfos.get(j);
                            info.fileName = JsonUtils.getString("fileName", fileInfo);
                            // The JSON key is "length", not "fileSize".
                            info.fileSize = JsonUtils.getLong("length", fileInfo);
                            info.md5 = JsonUtils.getString("md5", fileInfo);
                            fileInfoList.add(info);
                        }
                    }

                    algorithmFileDescription.fileInfos = fileInfoList;
                    algorithmFileDescriptions.add(algorithmFileDescription);
                }
            }

            fileDescription.algorithmFileDescriptions = algorithmFileDescriptions;

            return fileDescription;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only name and size come from disk; md5 and filePath stay null until finishWithFiles sets the
     * path.
     */
    private static
    ModelFileDescription.FileInfo fileInfo(File file) {
        ModelFileDescription.FileInfo info = new ModelFileDescription.FileInfo();
        info.fileName = file.getName();
        info.fileSize = file.length();
        return info;
    }

    private static
    List<ModelFileDescription.FileInfo> listFileInfos(String folder) {
        File dir = new File(folder);
        File[] files = dir.listFiles();
        // Returns null for a missing folder, a non-directory, or an empty folder, and callers
        // treat that as an invalid config.
        if (files == null || files.length <= 0) {
            return null;
        }
        List<ModelFileDescription.FileInfo> result = new ArrayList<>();
        // Every entry becomes a FileInfo, including subfolders.
        for (File file : files) {
            ModelFileDescription.FileInfo fileInfo = fileInfo(file);
            result.add(fileInfo);
        }
        return result;
    }

    private
    ModelFileDescription readConfig() {
        // The folder name is the update's file name with ".zip" removed, and it is appended to
        // getRootPath without adding a separator.
        String pathSuffix = updateInfo.filename.replace(".zip", "") + "/config.json";
        Logger.debug("BaseUpgrade", "generateModelFileDesc called, path = " + FileStorage.getInstance().getRootPath() + pathSuffix);
        File configFile = new File(FileStorage.getInstance().getRootPath() + pathSuffix);
        if (!configFile.exists()) {
            return null;
        }
        BufferedReader reader = null;
        ModelFileDescription fileDescription = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));

            String line;
            StringBuilder result = new StringBuilder();
            // readLine drops line breaks, so lines are joined directly; JSON tolerates this
            // between tokens.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            String configContent = result.toString();
            Logger.debug("BaseUpgrade", "config.json=" + configContent);
            fileDescription = parseConfig(configContent);
        } catch (Exception e) {
            Logger.debug("BaseUpgrade", "read or parse config.json,exception=" + e);
        } finally {
            // If opening the file threw, reader is still null and close throws; that is caught and
            // returns null. A failing close likewise discards a parsed result.
            try {
                reader.close();
            } catch (Exception e) {
                return null;
            }
        }
        return fileDescription;
    }
}
