/*
 * Stand-in for the options class of the device maker's HttpDNS SDK (com.vivo.httpdns), which no
 * registry serves: only the builder calls the app makes.
 */
package com.vivo.httpdns;

public class ConfigOptions {
    private final String packageName;

    private ConfigOptions(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public static class Builder {
        private String packageName;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ConfigOptions build() {
            return new ConfigOptions(packageName);
        }
    }
}
