/*
 * Runs subclass message handling on its own background thread. The constructor starts a
 * HandlerThread and binds a Handler to its looper. postMessage queues messages on that thread, and
 * each one reaches onMessage there, one at a time in queue order.
 */
package push.message;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.util2.Logger2;

public abstract class HandlerWorker {
    protected Context context;
    private final Object lock = new Object();
    protected Handler handler;

    public HandlerWorker() {
        handler = createHandler();
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            onMessage(message);
        }
    }

    /**
     * Tags the debug log with the subclass's simple name and the id of the calling thread, so
     * posting and handling threads can be told apart.
     */
    protected void logThreadMessage(String message) {
        Logger2.debug(this.getClass().getSimpleName(),
                (message + " (Thread " + Thread.currentThread().getId() + ")"));
    }

    protected Handler createHandler() {
        final HandlerThread handlerThread = new HandlerThread(getClass()
                .getSimpleName(), 1);
        handlerThread.start();
        return new WorkerHandler(handlerThread.getLooper());
    }


    /**
     * The lock is held while sending; if handler is null, the message is only logged by its what
     * code and dropped, not queued.
     */
    public void postMessage(Message message) {
        synchronized (lock) {
            if (handler == null) {
                logThreadMessage("Dead worker dropping a message: " + message.what);
            } else {
                handler.sendMessage(message);
            }
        }

    }

    public abstract void onMessage(Message message);
}
