package com.vivo.modelsdk.common.upgrademode.download;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.upgrademode.DownloadPauseReason;

/**
 * A download that first asks its condition (network, storage, battery). When the condition is not
 * met the upgrade is told it paused and the download ends with the matching state. A stopped
 * download can be started again: ResumeRunnable then checks the condition every 30 s on the wait
 * thread and downloads once it is met.
 */
public class DownloadSupportWaitTask extends BaseDownloadTask {
    private static Handler waitHandler;
    int waitState;
    Handler handler;
    BaseDownloadTask downloadTask;

    DownloadSupportWaitTask() {
        this.downloadTask = this;
        this.handler = waitHandler();
    }

    private static synchronized Handler waitHandler() {
        if (waitHandler == null) {
            HandlerThread thread = new HandlerThread("model-download-wait");
            thread.start();
            waitHandler = new Handler(thread.getLooper());
        }
        return waitHandler;
    }

    @Override
    public void download() {
        waitState = resumer == null ? 0 : resumer.checkCondition(isRunning());
        if (waitState == 0) {
            super.download();
            return;
        }
        Logger.info("DownloadSupportWaitTask", taskTag + "condition not met, state=" + waitState);
        if (callback != null) {
            callback.onDownloadPause(new DownloadPauseReason(waitState));
        }
        switch (waitState) {
            case 2:
                updateState(new DownloadState(3, "low storage"));
                break;
            case 10:
                updateState(new DownloadState(5, "cancel download"));
                break;
            case 3:
                updateState(new DownloadState(4, "low battery"));
                break;
            default:
                updateState(new DownloadState(1, "network condition not met"));
        }
    }

    @Override
    public void onDownloadStart() {
        paused = false;
        if (callback != null) {
            callback.onDownloadResume();
        }
        handler.post(new ResumeRunnable(this));
    }

    @Override
    public void onDownloadStop() {
        paused = true;
    }

    @Override
    public void cancel() {
        if (resumer != null) {
            resumer.setCancelled(true);
        }
        super.cancel();
    }
}
