/*
 * Signals a resumed download: UpgradeManager.notifyResume posts an instance to its main-looper
 * handler, so onDownloadResume runs on the main thread and only for a non-null listener.
 */
package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.interfaces.OnDownloadListener;

final class DownloadResumeRunnable implements Runnable {
    final UpgradeManager manager;
    final OnDownloadListener listener;

    DownloadResumeRunnable(final UpgradeManager manager, final OnDownloadListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onDownloadResume();
    }
}
