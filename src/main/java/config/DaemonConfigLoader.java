/*
 * Points config loading at the daemon service provider's standard and file config URIs, the
 * fallback to the ABE provider.
 */
package config;

import android.content.Context;

public class DaemonConfigLoader extends ConfigDataLoader {

    public DaemonConfigLoader(Context context) {
        super(context);
        standardConfigUri = "content://com.vivo.daemonservice.unifiedconfigprovider/standard_config";
        configsUri = "content://com.vivo.daemonservice.unifiedconfigprovider/configs";
    }
}
