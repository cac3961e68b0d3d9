/*
 * Uses the ExportSecurityStrategy behaviour unchanged; its addDeviceIds override only calls the
 * parent.
 */
package push.security;

import android.content.Context;

import java.util.Map;

/**
 * 极简出海版本安全策略实现
 */
class MinimalExportSecurityStrategy extends ExportSecurityStrategy {

    @Override
    public void addDeviceIds(Context context, Map<String, String> paramMap) {
        super.addDeviceIds(context, paramMap);
    }
}
