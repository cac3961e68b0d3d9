package com.vivo.modelsdk.common.upgrademode;

import android.os.Handler;
import android.os.Looper;

import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.core.TaskQueue;
import com.vivo.modelsdk.common.interfaces.OnDownloadListener;
import com.vivo.modelsdk.common.report.ReportHelper;
import com.vivo.modelsdk.common.upgrademode.download.DownloadConfig;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

/**
 * 升级任务管理类
 */
public final class UpgradeManager {

    /**
     * The holder class defers creating the shared instance until the first getInstance call, and
     * the JVM makes that class initialisation thread-safe.
     */
    static final class InstanceHolder {
        static UpgradeManager instance = new UpgradeManager();
    }

    public static UpgradeManager getInstance() {
        return UpgradeManager.InstanceHolder.instance;
    }

    /**
     * 任务队列
     */
    private TaskQueue tasks;

    protected Handler mainHandler;

    public UpgradeManager() {
        tasks = new TaskQueue("upgrade");
        // Bound to the main looper, so every listener callback runs on the main thread whichever
        // thread calls notify.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final boolean addTask(final TaskQueue.QueuedTask task) {
        return this.tasks.put(task.getTaskId(), task);
    }

    /**
     * A null or unknown ID is ignored without any notice.
     */
    public final void resumeTask(final String taskId) {
        if (taskId != null) {
            // Assumes each queued entry is an UpgradeTask. addTask accepts any QueuedTask, and a
            // different type under this ID throws ClassCastException here.
            UpgradeTask upgradeTask = (UpgradeTask) this.tasks.get(taskId);
            if (upgradeTask != null) {
                upgradeTask.resume();
            }
        }
    }

    public final boolean removeTask(final TaskQueue.QueuedTask task) {
        return this.tasks.remove(task.getTaskId(), task);
    }

    public final void pauseTask(final String taskId) {
        if (taskId != null) {
            UpgradeTask upgradeTask = (UpgradeTask) this.tasks.get(taskId);
            if (upgradeTask != null) {
                upgradeTask.pause();
            }
        }
    }

    /**
     * Stops the task.
     *
     * @param taskId the given task ID
     */
    public final void stopTask(final String taskId) {
        if (taskId != null) {
            UpgradeTask upgradeTask = (UpgradeTask) this.tasks.get(taskId);
            if (upgradeTask != null) {
                upgradeTask.stop();
            }
        }
    }

    /**
     * Notifies the listener of download resume events.
     *
     * @param listener the listener to be notified
     */
    public final void notifyResume(final OnDownloadListener listener) {
        if (listener == null) {
            return;
        }
        // Callbacks run later on the main thread, in the order they were posted.
        this.mainHandler.post(new DownloadResumeRunnable(this, listener));
    }

    public static void startUpgrade(ModelUpdateInfo updateInfo, OnDownloadListener listener, DownloadConfig downloadConfig) {
        // updateInfo.level picks the task type through the factory, so an unknown level makes
        // build return null.
        final UpgradeTask.Builder builder = new UpgradeTask.Builder(ModelSdkConfig.getInstance().getContext(), updateInfo.level);
        builder.setUpdateInfo(updateInfo).setListener(listener).setDownloadConfig(downloadConfig);
        final UpgradeTask upgradeTask = builder.build();
        // When build returns null, nothing is reported or started and the listener is never
        // called.
        if (upgradeTask != null) {
            // The start report is sent before the task begins.
            ReportHelper.getInstance().reportDownloadStart2(updateInfo);
            upgradeTask.startUpgrade();
        }
    }

    /**
     * Notifies the listener of download task start events.
     *
     * @param listener the listener to be notified
     */
    public final void notifyStart(final OnDownloadListener listener) {
        if (listener == null) {
            return;
        }
        this.mainHandler.post(new DownloadStartRunnable(this, listener));
    }

    /**
     * Notifies the listener of download task pause events.
     *
     * @param listener the listener to be notified
     */
    public final void notifyPaused(final OnDownloadListener listener, DownloadPauseReason reason) {
        if (listener == null) {
            return;
        }
        this.mainHandler.post(new DownloadPauseRunnable(this, listener, reason));
    }

    /**
     * Reports the download result and notifies the listener of it.
     *
     * @param resultCode        the download result
     * @param listener          the listener to be notified
     * @param fileDescription   the description of the downloaded files
     */
    public final void notifyResult(final DownloadResultCode resultCode,
                                   final OnDownloadListener listener,
                                   final ModelFileDescription fileDescription,
                                   final ModelUpdateInfo modelUpdateInfo) {
        // The result is reported before the listener check, so it is recorded even when no
        // listener is set.
        ReportHelper.getInstance().reportDownloadResult(resultCode, modelUpdateInfo);
        if (listener == null) {
            return;
        }
        this.mainHandler.post(new DownloadResultRunnable(this, listener, resultCode, fileDescription));
    }

    /**
     * If the download progress changes, the listener will be notified.
     *
     * @param listener the listener to be notified
     * @param progress the download progress
     */
    public final void notifyProgress(final OnDownloadListener listener,
                                     final float progress) {
        if (listener == null) {
            return;
        }
        // Each call posts its own message, so every progress value reaches the listener in order.
        this.mainHandler.post(new DownloadProgressRunnable(this, listener, progress));
    }
}
