/*
 * Runs delayed Runnables on a dedicated HandlerThread by posting each as a message tagged 10001
 * that carries the Runnable and its id. schedule posts the message and records it by id, cancel
 * removes the pending message, and the handler callback runs the Runnable and drops its record;
 * all runnables run in order on that one thread.
 */
package app.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于Handler的定时器
 */
public class HandlerTimer implements Timer{

    private Handler handler;
    private HandlerThread thread;
    /**
     * Holds the pending message for each id so cancel can find its Runnable; an entry is removed
     * when the task runs or is cancelled.
     */
    private Map<Integer, Message> messages = new ConcurrentHashMap<Integer, Message>();

    private final Object lock = new Object();
    private int counter = 0;

    public HandlerTimer(){
        synchronized (lock) {
            initHandler();
        }
    }

    private void initHandler(){
        // The thread is started before its Looper is read, since getLooper blocks until the
        // started thread has prepared its Looper.
        thread = new HandlerThread("HandlerTimer");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages tagged 10001 that carry a Runnable are run; any other message is
                // consumed without action.
                if (msg.what == 10001 && msg.obj != null && msg.obj instanceof Runnable) {
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                    // The record is dropped after the Runnable returns, so cancel during a run
                    // still finds the id but removes nothing pending.
                    messages.remove(msg.arg1);
                }
                // Returning true marks the message handled, so the Handler does nothing further
                // with it.
                return true;
            }
        });
    }

    @Override
    public int cancel(int id) {
        synchronized (lock) {
            // Returns -1 when there is no handler or the id is unknown, already run or already
            // cancelled, and 0 when a pending message was removed.
            if(handler == null){
                return -1;
            }
            Message removeMsg = null;
            if (messages != null && messages.containsKey(id)) {
                removeMsg = messages.get(id);
            } else {
                return -1;
            }
            // Matching on the message's Runnable object removes pending 10001 messages that carry
            // that same object.
            if (removeMsg != null) {
                Object removeObj = removeMsg.obj;
                messages.remove(id);
                handler.removeMessages(10001, removeObj);
                return 0;
            }

            return -1;
        }
    }

    @Override
    public int schedule(Runnable runnable, long timeInMs) {
        synchronized (lock) {
            if(handler == null){
                return -1;
            }
            // The first id is 1, and each schedule call increases it by one.
            counter++;
            Message msg = Message.obtain();
            msg.what = 10001;
            msg.obj = runnable;
            msg.arg1 = counter;
            // The Message is stored in the map after being queued, and it is used by cancel only
            // for its obj field.
            handler.sendMessageDelayed(msg, timeInMs);
            messages.put(counter, msg);
            return counter;
        }
    }

}
