/*
 * Thin facade whose methods each forward one call to the shared report worker: posting a monitor
 * action, posting a flush message, enqueuing online messages, and resetting or cancelling the
 * worker.
 */
package app.report;

import android.os.Message;

import java.util.Map;

import app.message.BaseOnlineMessage;
import app.monitor2.MonitorCallback;
import app.report6.ReportTaskWorker;

public class ReporterProxy {
    public void reportEvent(MonitorCallback callback, Map<String, String> map){
        ReportTaskWorker.getInstance().postAction(callback, map);
    }

    public void sendFlushMessage(){
        Message message = Message.obtain();
        message.what = 7;
        ReportTaskWorker.getInstance().postMessage(message);
    }


    /**
     * forceRetryCount is passed to the worker unchanged; this method does not check its value.
     */
    public void reportOnlineMsgWithType(BaseOnlineMessage baseMessage, int forceRetryCount) {
        ReportTaskWorker.getInstance().enqueueOnline(baseMessage, forceRetryCount);
    }

    public void reportOnlineMsg(BaseOnlineMessage baseMessage) {
        ReportTaskWorker.getInstance().enqueueOffline(baseMessage);
    }

    public void clearCache() {
        ReportTaskWorker.getInstance().resetAndSend();
    }

    public void stopReport() {
        ReportTaskWorker.getInstance().resetCounter();
    }

    public void startReport() {
        ReportTaskWorker.getInstance().cancel();
    }
}
