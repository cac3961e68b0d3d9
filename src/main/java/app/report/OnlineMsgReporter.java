/*
 * Reports online messages by putting each non-null one on the report worker's unsent queue; null
 * messages are logged and dropped.
 */
package app.report;

import app.message.BaseOnlineMessage;
import app.report6.ReportTaskWorker;
import app.util2.AppLogger;

class OnlineMsgReporter implements MsgReporter<BaseOnlineMessage> {

    @Override
    public void report(BaseOnlineMessage msg) {
        if (msg == null) {
            AppLogger.warn("OnlineReporter", "reportMsg null");
            return;
        }
        ReportTaskWorker.getInstance().enqueueUnsent(msg);

    }
}
