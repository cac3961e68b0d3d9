package com.vivo.modelsdk.common.upgrademode;

import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.modelsdk.common.upgrademode.download.DownloadSupportWaitTask;

/**
 * Upgrade mode whose download waits for HandUpgradeCondition (a user-started upgrade: any network, or wifi when required).
 */
public class ModelHandUpgrade extends UpgradeTask {
    public ModelHandUpgrade(Builder builder) {
        super(builder);
    }

    @Override
    public void doUpgrade() {
        executeDownload(DownloadSupportWaitTask.class, new HandUpgradeCondition(this), FileStorage.getInstance().getDownloadDir());
    }
}
