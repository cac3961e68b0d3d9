package com.vivo.modelsdk.common.upgrademode.download;

public interface DownloadTask {
    void download();

    void cancel();
}
