package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.modelsdk.common.upgrademode.download.DownloadSupportWaitTask;

/**
 * Upgrade mode whose download waits for NormalUpgradeCondition (wifi only).
 */
public class ModelNormalUpgrade extends UpgradeTask {
    public ModelNormalUpgrade(Builder builder) {
        super(builder);
    }

    @Override
    public void doUpgrade() {
        executeDownload(DownloadSupportWaitTask.class, new NormalUpgradeCondition(this), FileStorage.getInstance().getDownloadDir());
    }
}
