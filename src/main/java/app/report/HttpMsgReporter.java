/*
 * Reports a simple message by building a connection task from the message's default topic and
 * parameters, then executing it with the push core's context; null messages are logged and
 * dropped.
 */
package app.report;

import com.vivo.push.restructure.PushCoreController;

import app.message.SimpleReportMessage;
import app.util2.AppLogger;
import net.PushConnectTask;

class HttpMsgReporter implements MsgReporter<SimpleReportMessage> {

    @Override
    public void report(SimpleReportMessage reportMsg) {
        if (reportMsg == null) {
            AppLogger.warn("HttpReporter", "reportMsg null");
            return;
        }
        PushConnectTask task = new PushConnectTask(PushCoreController.getInstance().getContext(),
                reportMsg.getDefaultTopic(), reportMsg.getParams(), 1);
        task.execute();
    }
}
