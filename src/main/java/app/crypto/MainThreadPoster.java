/*
 * Posts delayed work onto the main thread's message queue.
 */
package app.crypto;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 延时指定时间后将runnable对象添加到主线程消息队列中。 runnable对象会在delayMillis后得到运行。
     * 
     * @param runnable runnable对象
     * @param delayMillis 延时毫秒值
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
