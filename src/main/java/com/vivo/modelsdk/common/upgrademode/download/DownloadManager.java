/*
 * Keeps a process-wide registry of download tasks keyed by model id and runs them on a fixed pool
 * of five threads. addTask registers a task and submits it, cancelTask forwards to the registered
 * task, and a task removes itself through removeTask when it finishes or is cancelled. The map is
 * only touched inside synchronized code.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.core.ModelSdkConfig;
import com.vivo.modelsdk.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DownloadManager {
    private final Executor executor = Executors.newFixedThreadPool(5, new DownloadThreadFactory(this));
    private HashMap<String, BaseDownloadTask> tasks = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return DownloadManagerHolder.instance;
    }

    /**
     * The holder class creates the singleton on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    static final class DownloadManagerHolder {
        static DownloadManager instance = new DownloadManager();
    }

    public final synchronized void cancelTask(String modelId) {
        Logger.debug("DownloadManager", "cancel download task,model id=" + modelId);
        if (modelId != null) {
            BaseDownloadTask task = this.tasks.get(modelId);
            if (task != null) {
                task.cancel();
            }
        }
    }

    public final void addTask(String modelId, BaseDownloadTask task) {
        if (task != null && modelId != null) {
            // The running flag is set from network availability before registration, even when the
            // id turns out to be a duplicate.
            task.setRunning(NetworkUtils.isNetworkAvailable(ModelSdkConfig.getInstance().getContext()));
            synchronized (this) {
                // A second task for a model id already present is dropped without running, until
                // the first one removes itself.
                if (this.tasks.containsKey(modelId)) {
                    Logger.debug("DownloadManager", "add download task fail,the same task already exists,model id=" + modelId);

                } else {
                    Logger.debug("DownloadManager", "add download task,model id=" + modelId);
                    this.tasks.put(modelId, task);
                    this.executor.execute(task);
                }
            }
        }
    }

    final synchronized void removeTask(String modelId) {
        if (modelId != null) {
            this.tasks.remove(modelId);
            Logger.debug("DownloadManager", "remove download task,model id=" + modelId);
        }
    }
}
