/*
 * Builds the analytics Config, choosing its identifier setting from the platform level and the
 * device setup state. It starts from a default with identifiers 0 for both regions. On Android Q
 * and later it uses 32 with Wi-Fi-only reporting. Below Q it uses 33 with Wi-Fi-only reporting
 * once user setup is complete.
 */
package analytics;

import android.os.Build;

import com.vivo.analytics.config.Config;

import app.config.DeviceUtils;

public class ConfigFactory {
    public static Config createConfig() {
        Config config = new Config.Builder()
                .setIdentifiers(0)
                .setOverseaIdentifiers(0)
                .build();
        // Android Q及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            config = new Config.Builder()
                    .setIdentifiers(32)
                    .setOnlyWifiReport(true)
                    .build();
        } else {
            // Below Q, while setup is incomplete, the default built above is returned, and it has
            // no Wi-Fi-only flag.
            if (DeviceUtils.isUserSetupComplete()) {
                config = new Config.Builder()
                        .setIdentifiers(33)
                        .setOnlyWifiReport(true)
                        .build();
            }
        }

        return config;
    }
}
