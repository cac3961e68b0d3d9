package com.vivo.modelsdk.common.interfaces;

import com.vivo.modelsdk.common.upgrademode.DownloadPauseReason;
import com.vivo.modelsdk.common.upgrademode.DownloadResultCode;
import com.vivo.modelsdk.common.upgrademode.ModelFileDescription;

/**
 * Download events of one upgrade, always called on the main thread.
 */
public interface OnDownloadListener {
    void onDownloadPaused(DownloadPauseReason reason);

    void onDownloadResult(DownloadResultCode code, ModelFileDescription fileDescription);

    void onDownloadResume();

    void onDownloadStart();

    void onProgress(float progress);
}
