/*
 * Wraps one background HandlerThread, so all posted report tasks run in order on the same thread.
 */
package app.packagechange;

import android.os.Handler;
import android.os.HandlerThread;

public class ReportExecutor {
    /**
     * Null until startThread runs; posting or removing a task before that throws
     * NullPointerException.
     */
    private static Handler handler;
    private static HandlerThread handlerThread;

    private static class InstanceHolder {
        private static final ReportExecutor INSTANCE = new ReportExecutor();
    }

    private ReportExecutor() {
    }

    public static ReportExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void removeTask(Runnable command) {
        handler.removeCallbacks(command);
    }

    public void postTask(Runnable command) {
        handler.post(command);
    }

    public void postTaskDelayed(Runnable command, long delayMills) {
        handler.postDelayed(command, delayMills);
    }

    /**
     * Synchronized and idempotent: any later call returns without creating a second thread or
     * handler.
     */
    public synchronized void startThread() {
        if (null != handlerThread) {
            return;
        }
        handlerThread = new HandlerThread("AppMsgReportThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

}
