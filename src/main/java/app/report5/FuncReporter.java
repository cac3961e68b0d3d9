/*
 * Builds a FuncReportData from the arguments, wraps its parameters in an OfflineMessage under a
 * fixed event id, and passes it to ReportManager.
 */
package app.report5;

import java.util.HashMap;

import app.message.OfflineMessage;
import app.report6.ReportManager;

public class FuncReporter {
    public static void report(int type, String messageId, int sysUserId, int frc, HashMap<String, String> extValue) {
        FuncReportData data = new FuncReportData(type, frc, messageId, sysUserId, extValue);
        OfflineMessage msg = new OfflineMessage("00046|050", data.buildParams());
        ReportManager.getInstance().reportMessage(msg);
    }
}
