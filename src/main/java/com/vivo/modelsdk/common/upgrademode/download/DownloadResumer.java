package com.vivo.modelsdk.common.upgrademode.download;

/**
 * The condition a waiting download checks before it goes on: 0 when it may, else the reason.
 */
public interface DownloadResumer {
    int checkCondition(boolean wifiRequired);

    void setCancelled(boolean cancelled);
}
