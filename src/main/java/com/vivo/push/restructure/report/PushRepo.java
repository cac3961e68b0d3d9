/*
 * Sends function-call results as offline usage events through ReportManager. A static method
 * builds the FuncReportData from raw fields, and an instance method takes a prepared one. Both
 * wrap the built params under the same event ID.
 */
package com.vivo.push.restructure.report;

import com.vivo.vivoannotations.NoPorGuard;

import java.util.HashMap;

import app.message.OfflineMessage;
import app.report5.FuncReportData;
import app.report6.ReportManager;

/**
 * 负责流量事件上报
 */
@NoPorGuard
public class PushRepo {

    public static PushRepo getInstance() {
        return PushRepo.Holder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * ensures the single instance is created once.
     */
    private static final class Holder {
        private static PushRepo INSTANCE = new PushRepo();
    }

    private PushRepo() {

    }

    /**
     * Static entry point: no instance is needed, and the fields are packed into FuncReportData
     * before sending.
     */
    public static void reportFunCallResult(int remoteApiName, String packageName, int requestId
            , int resultCode, HashMap<String, String> paramsBundle) {
        FuncReportData funCallResult
                = new FuncReportData(remoteApiName, resultCode, packageName, requestId, paramsBundle);

        OfflineMessage usageEvent = new OfflineMessage("00046|050", funCallResult.buildParams());
        ReportManager.getInstance().reportMessage(usageEvent);
    }

    public void reportFunCallResult(FuncReportData funCallResult) {
        // A null report is dropped without logging or sending.
        if (funCallResult == null) {
            return;
        }

        OfflineMessage usageEvent = new OfflineMessage("00046|050", funCallResult.buildParams());
        ReportManager.getInstance().reportMessage(usageEvent);
    }


}
