/*
 * Signals a started download: UpgradeManager.notifyStart posts an instance to its main-looper
 * handler, so onDownloadStart runs on the main thread for a non-null listener.
 */
package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.interfaces.OnDownloadListener;

final class DownloadStartRunnable implements Runnable {
    final UpgradeManager manager;
    final OnDownloadListener listener;

    DownloadStartRunnable(final UpgradeManager manager, final OnDownloadListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onDownloadStart();
    }
}
