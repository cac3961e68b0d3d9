/*
 * Points the shared config loading at the ABE provider's standard and file config content URIs.
 */
package config;

import android.content.Context;

public class AbeConfigLoader extends ConfigDataLoader {

    public AbeConfigLoader(Context context) {
        super(context);
        standardConfigUri = "content://com.vivo.abe.unifiedconfig.provider/standard_config";
        configsUri = "content://com.vivo.abe.unifiedconfig.provider/configs";
    }
}
