/*
 * Carries a pause reason to a download listener: UpgradeManager.notifyPaused posts an instance to
 * its main-looper handler, so onDownloadPaused runs on the main thread and only for a non-null
 * listener.
 */
package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.interfaces.OnDownloadListener;

final class DownloadPauseRunnable implements Runnable {
    final UpgradeManager manager;
    final OnDownloadListener listener;
    final DownloadPauseReason reason;

    DownloadPauseRunnable(final UpgradeManager manager, final OnDownloadListener listener, DownloadPauseReason reason) {
        this.manager = manager;
        this.listener = listener;
        this.reason = reason;
    }

    @Override
    public final void run() {
        this.listener.onDownloadPaused(this.reason);
    }
}
