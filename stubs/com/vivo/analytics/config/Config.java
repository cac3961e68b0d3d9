/*
 * Stand-in for the analytics SDK's tracker config (vendor SDK, not served): the values the
 * builder is given.
 */
package com.vivo.analytics.config;

public final class Config {
    private final int identifiers;
    private final int overseaIdentifiers;
    private final boolean onlyWifiReport;

    private Config(Builder builder) {
        this.identifiers = builder.identifiers;
        this.overseaIdentifiers = builder.overseaIdentifiers;
        this.onlyWifiReport = builder.onlyWifiReport;
    }

    @Override
    public String toString() {
        return "Config{identifiers=" + identifiers + ", overseaIdentifiers=" + overseaIdentifiers
                + ", onlyWifiReport=" + onlyWifiReport + '}';
    }

    public static final class Builder {
        private int identifiers;
        private int overseaIdentifiers;
        private boolean onlyWifiReport;

        public Builder setIdentifiers(int identifiers) {
            this.identifiers = identifiers;
            return this;
        }

        public Builder setOverseaIdentifiers(int overseaIdentifiers) {
            this.overseaIdentifiers = overseaIdentifiers;
            return this;
        }

        public Builder setOnlyWifiReport(boolean onlyWifiReport) {
            this.onlyWifiReport = onlyWifiReport;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
