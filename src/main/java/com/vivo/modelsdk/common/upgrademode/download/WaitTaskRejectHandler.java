/*
 * Handles runnables rejected by a ThreadPoolExecutor by logging only; the rejected runnable is
 * neither run nor queued again, and the stored task is not touched.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import com.vivo.modelsdk.common.log.Logger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class WaitTaskRejectHandler implements RejectedExecutionHandler {
    final DownloadSupportWaitTask waitTask;

    WaitTaskRejectHandler(DownloadSupportWaitTask waitTask) {
        this.waitTask = waitTask;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        Logger.info("DownloadSupportWaitTask", "conditioning , cancel ");
    }
}
