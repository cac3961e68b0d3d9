/*
 * Delivers one progress value to a download listener on the main thread:
 * UpgradeManager.notifyProgress builds a new instance for each update and posts it to its
 * main-looper handler.
 */
package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.interfaces.OnDownloadListener;

final class DownloadProgressRunnable implements Runnable {
    final UpgradeManager manager;
    final OnDownloadListener listener;
    final float progress;

    DownloadProgressRunnable(final UpgradeManager manager, final OnDownloadListener listener, final float progress) {
        this.manager = manager;
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The value was fixed when the runnable was built, so each posted update keeps its own
        // number.
        this.listener.onProgress(this.progress);
    }
}
