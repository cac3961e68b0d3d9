/*
 * Reports a data-clear event through ReporterCenter. Each of the two listener callbacks passes an
 * operation type ("1" for a device reset, "2" for cleared engine data) to one helper, which adds
 * the fixed core version 6800 and the channel client id and sends the result as an offline event.
 */
package app.dataclear;

import java.util.HashMap;
import java.util.Map;

import app.report.ReporterCenter;
import app.push.DependencyManager;
import app.util2.Logger2;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;

/**
 * 上报接口实现类
 */
public class ClearReportCallback implements DataClearListener {

    private static final String TAG = "DataClearCallbackImpl";

    private static final long VERSION_CODE = 6800L;

    @Override
    public void onDeviceReset() {
        reportClearOperation("1");
    }

    @Override
    public void onEngineDataCleared() {
        reportClearOperation("2");
    }

    private void reportClearOperation(String type) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("operation_type", type);
            params.put("core_ver", String.valueOf(VERSION_CODE));
            params.put("client_id", DependencyManager.getInstance().getChannelManager().getClientId());
            Logger2.debugValues(TAG, "report=：", "  params= ", params);
            OfflineMessage message = ReportMsgFactory.createEvent("00152|050", params, false);
            ReporterCenter.getInstance().report(message);
        } catch (Exception e) {
            Logger2.logException(TAG, e);
            e.printStackTrace();
        }
    }
}
