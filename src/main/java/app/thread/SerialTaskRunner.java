/*
 * Runs tasks one at a time on a single background looper thread owned by a lazily created
 * singleton. Tasks posted with a tag replace any still-queued task with the same tag, so a burst
 * of posts runs only the latest.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class SerialTaskRunner {

    private Handler handler = null;

    private static class SingletonHolder {
        private static SerialTaskRunner instance = new SerialTaskRunner();
    }

    public static SerialTaskRunner getInstance() {
        return SingletonHolder.instance;
    }

    private SerialTaskRunner() {
        initHandler();
    }

    /**
     * Synchronized so that concurrent first calls create only one thread. The constructor already
     * calls this, so later calls just take the lock and find a non-null handler.
     */
    private synchronized void initHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("thread_single");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        if (null == runnable) {
            return;
        }
        initHandler();//这里直接初始化加锁
        if (null != handler) {
            Message message = Message.obtain(handler, runnable);
            handler.sendMessageDelayed(message, delayMs);
        }
    }

    /**
     * 同一tag的任务，保证执行的唯一性，一段时间内只执行一次接口
     * 实现原理：对同一个tag的任务，执行前会删除上一次发出但是排队未执行的任务，保证每次只能执行一次最新的任务
     */
    public void postWithTag(Runnable runnable, String tag, long delayMs) {
        if (null == runnable) {
            return;
        }
        initHandler();//这里直接初始化加锁
        if (null != handler) {
            // Drops queued messages whose obj is this tag before queuing the new one; a null tag
            // clears every pending task.
            handler.removeCallbacksAndMessages(tag);
            Message msg = Message.obtain(handler, runnable);
            msg.obj = tag;
            handler.sendMessageDelayed(msg, delayMs);
        }
    }


}
