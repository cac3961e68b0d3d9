package com.vivo.modelsdk.common.upgrademode;

/**
 * Why a download stopped to wait: the code a download condition returned (1 or 4 no wifi, 2 low
 * storage, 3 low battery, 5 no network, 10 cancelled).
 */
public final class DownloadPauseReason {
    private final int code;

    public DownloadPauseReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DownloadPauseReason{code=" + code + "}";
    }
}
