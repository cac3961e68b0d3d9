/*
 * Pairs a result code with a message for BaseDownloadTask; afterDownload2 treats code 0 as
 * success, 5 as cancellation and any other code as failure.
 */
package com.vivo.modelsdk.common.upgrademode.download;

public final class DownloadState {
    private int code;
    private String message;

    public DownloadState(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String toString() {
        return "DownloadState{code=" + this.code + ", msg='" + this.message + "'}";
    }
}
