package com.vivo.modelsdk.common.upgrademode.download;

import com.vivo.modelsdk.common.upgrademode.DownloadPauseReason;

import java.io.File;

/**
 * What a download task tells its upgrade task.
 */
public interface DownloadCallback {
    void onDownloadSuccess(File downloadFile);

    void onDownloadFailed(DownloadState state);

    void onDownloadCancel();

    void onDownloadPause(DownloadPauseReason reason);

    void onDownloadResume();
}
