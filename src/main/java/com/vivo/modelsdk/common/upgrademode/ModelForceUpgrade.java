package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.modelsdk.common.upgrademode.download.DownloadSupportWaitTask;

/**
 * Upgrade mode whose download waits for ForceUpgradeCondition (any network, or wifi when required).
 */
public class ModelForceUpgrade extends UpgradeTask {
    public ModelForceUpgrade(Builder builder) {
        super(builder);
    }

    @Override
    public void doUpgrade() {
        executeDownload(DownloadSupportWaitTask.class, new ForceUpgradeCondition(this), FileStorage.getInstance().getDownloadDir());
    }
}
