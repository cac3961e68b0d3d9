/*
 * Captures one TLS failure as a report event. create gathers the reason code, host, error text,
 * ROM version, a fixed core version and, when the push core has a context, the client id.
 * toReportEvent then copies these into a string map and wraps it in an OfflineMessage tagged with
 * a fixed event code.
 */
package net.selladex;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.push.DependencyManager;

import app.util2.DeviceInfo;

import app.message.OfflineMessage;

// 上报SSL错误
class SSLErrorReport {
    private String sslReason;
    private String host;
    private String clientId;
    private String coreVersion;
    private String romVersion;
    private String sslErrorReason;

    public static SSLErrorReport create(int reason, String host, String sslErrorReason) {
        SSLErrorReport report = new SSLErrorReport();
        report.romVersion = DeviceInfo.getRomVersion();
        report.coreVersion = String.valueOf(6800L);
        report.sslReason = String.valueOf(reason);
        report.host = host;
        report.sslErrorReason = sslErrorReason;

        Context context = PushCoreController.getInstance().getContext();
        if (context != null) {
            // Stays null when no context is set, so the report then carries a null client_id
            // value.
            report.clientId = DependencyManager.getInstance().getSessionManager().getClientId();
        }
        return report;
    }

    public OfflineMessage toReportEvent() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rom_ver", romVersion);
        params.put("core_ver", coreVersion);
        params.put("ssl_reason", sslReason);
        params.put("client_id", clientId);
        params.put("ssl_error_reason", sslErrorReason);
        params.put("host", host);
        return new OfflineMessage("00077|050", params);
    }
}
