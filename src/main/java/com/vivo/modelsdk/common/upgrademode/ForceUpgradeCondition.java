package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.upgrademode.download.DownloadResumer;
import com.vivo.modelsdk.common.utils.NetworkUtils;
import com.vivo.modelsdk.common.utils.PowerUtils;
import com.vivo.modelsdk.common.utils.StorageUtils;

/**
 * Download gate for force upgrades. The checks run in a fixed order and the first one that fails
 * decides the returned code.
 */
final class ForceUpgradeCondition implements DownloadResumer {
    final ModelForceUpgrade upgrade;

    private boolean cancelled;

    ForceUpgradeCondition(final ModelForceUpgrade upgrade) {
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
        // Cancellation is checked first, so a cancelled task reports 10 even when it is also
        // offline.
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
