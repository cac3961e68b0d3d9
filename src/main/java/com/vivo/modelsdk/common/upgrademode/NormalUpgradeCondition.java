package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.upgrademode.download.DownloadResumer;
import com.vivo.modelsdk.common.utils.NetworkUtils;
import com.vivo.modelsdk.common.utils.PowerUtils;
import com.vivo.modelsdk.common.utils.StorageUtils;

/**
 * Download gate for normal upgrades. Wifi is required whatever wifiRequired says, and storage and
 * battery are checked after it.
 */
final class NormalUpgradeCondition implements DownloadResumer {
    final ModelNormalUpgrade upgrade;

    private boolean cancelled;

    NormalUpgradeCondition(final ModelNormalUpgrade upgrade) {
        this.upgrade = upgrade;
        this.cancelled = false;
    }

    /**
     * Checks whether the condition to continue the task is met.
     *
     * @param wifiRequired not used here; a wifi connection is always required
     * @return 0 if the download may continue, otherwise the reason code
     */
    @Override
    public final int checkCondition(final boolean wifiRequired) {
        if (this.cancelled) {
            return 10;
        }

        // Connectivity comes before wifi here, so being offline gives 5 and mobile-only gives 1.
        // Code 4 is never returned.
        if (!NetworkUtils.isNetworkConnected(this.upgrade.context)) {
            return 5;
        }

        if (!NetworkUtils.isWifiConnected(this.upgrade.context)) {
            return 1;
        }

        // Storage and battery are checked only once the network has passed.
        if (!StorageUtils.hasEnoughSpace(this.upgrade.context)) {
            return 2;
        }

        if (PowerUtils.isLowBattery(this.upgrade.context)) {
            return 3;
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
