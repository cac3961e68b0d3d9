package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.upgrademode.download.DownloadResumer;
import com.vivo.modelsdk.common.utils.NetworkUtils;

/**
 * Download gate for hand upgrades. Only cancellation and network are checked, so low storage or
 * low battery never stops this task.
 */
final class HandUpgradeCondition implements DownloadResumer {
    final ModelHandUpgrade upgrade;

    private boolean cancelled;

    HandUpgradeCondition(final ModelHandUpgrade upgrade) {
        this.upgrade = upgrade;
        this.cancelled = false;
    }

    /**
     * Checks whether the condition to continue the task is met.
     *
     * @param wifiRequired whether the download needs a wifi connection
     * @return 0 if the download may continue, otherwise the reason code
     */
    @Override
    public final int checkCondition(final boolean wifiRequired) {
        if (this.cancelled) {
            return 10;
        }

        // Wifi is checked before general connectivity, so with wifiRequired set and no network at
        // all the result is 4, not 5.
        if (wifiRequired && !NetworkUtils.isWifiConnected(this.upgrade.context)) {
            return 4;
        }

        if (!NetworkUtils.isNetworkConnected(this.upgrade.context)) {
            return 5;
        }

        return 0;
    }

    /**
     * Sets whether the task is cancelled.
     *
     * @param cancelled The new 'cancelled' state
     */
    @Override
    public final void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }
}
