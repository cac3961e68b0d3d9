package com.vivo.modelsdk.common.upgrademode.download;

/**
 * A download state kept aside from the current one.
 */
public final class DownloadStatusHolder {
    DownloadState state;
}
