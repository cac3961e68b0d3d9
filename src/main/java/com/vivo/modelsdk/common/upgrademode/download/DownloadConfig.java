/*
 * Holds the download timeout in milliseconds; instances come only from Builder, because the
 * constructor is private.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import java.util.concurrent.TimeUnit;

public class DownloadConfig {

    private long timeoutMillis;

    public long getDownloadTimeout() {
        return this.timeoutMillis;
    }

    private DownloadConfig() {
    }

    public static class Builder {
        /**
         * Default of 7,200,000 ms, two hours, the same value TaskBuilder uses when no config is
         * set.
         */
        private long timeoutMillis = 7200000;

        public com.vivo.modelsdk.common.upgrademode.download.DownloadConfig build() {
            com.vivo.modelsdk.common.upgrademode.download.DownloadConfig config = new com.vivo.modelsdk.common.upgrademode.download.DownloadConfig();
            config.timeoutMillis = this.timeoutMillis;
            return config;
        }

        /**
         * Converts to milliseconds; for example, 30 MINUTES becomes 1,800,000.
         */
        public Builder setDownloadTimeout(long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }
    }
}
