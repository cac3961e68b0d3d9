/*
 * Builds the parameter map for a function report. It adds frc, sysUserId and any extra entries on
 * top of the common fields from ReportDataBase, where type and message id are set through the base
 * setters.
 */
package app.report5;

import java.util.HashMap;

import app.util2.AppLogger;

public class FuncReportData extends ReportDataBase {
    private int retCode;
    private int userId;
    private HashMap<String, String> extMap;

    public FuncReportData(int type, int frc, String messageId, int sysUserId, HashMap<String, String> extMap) {
        // The type argument goes to the base class and comes out as the "type" parameter.
        super.setRetCode(type);
        super.setMessageId(messageId);
        this.retCode = frc;
        this.userId = sysUserId;
        this.extMap = extMap;
    }

    @Override
    public HashMap<String, String> buildParams() {
        HashMap<String, String> params = super.buildParams();
        params.put("frc", String.valueOf(retCode));
        params.put("sysUserId", String.valueOf(userId));
        if (extMap != null && extMap.size() > 0) {
            try {
                // Extra entries are added last, so an extra key with the same name, such as
                // "type", overrides the value set before it.
                params.putAll(extMap);
            } catch (Exception e) {
                AppLogger.logException("FuncReportData", e);
            }
        }
        AppLogger.debug("FuncReportData", this.toString());
        return params;
    }

    @Override
    public String toString() {
        return super.toString() + "FuncReportData{" +
                "mRetCode=" + retCode +
                ", mExtMap=" + extMap +
                ", mUserId= " + userId +
                '}';
    }
}
