/*
 * Hands the final download result and file description to a listener: UpgradeManager.notifyResult
 * first reports the result, then posts an instance to its main-looper handler only when the
 * listener is non-null.
 */
package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.interfaces.OnDownloadListener;

final class DownloadResultRunnable implements Runnable {
    final OnDownloadListener listener;
    final DownloadResultCode resultCode;
    final ModelFileDescription description;
    final UpgradeManager manager;

    DownloadResultRunnable(final UpgradeManager manager,
                           final OnDownloadListener listener,
                           final DownloadResultCode resultCode,
                           final ModelFileDescription description) {
        this.manager = manager;
        this.listener = listener;
        this.resultCode = resultCode;
        this.description = description;
    }

    @Override
    public final void run() {
        // Both values are fixed at construction, so the callback sees the result and description
        // as they were when posted.
        this.listener.onDownloadResult(this.resultCode, this.description);
    }
}
