package com.vivo.modelsdk.common.upgrademode;

/**
 * The download step of an upgrade mode.
 */
public interface Upgrade {
    void doUpgrade();
}
