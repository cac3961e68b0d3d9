/*
 * Lazily created singleton that holds one TraceCallback, a MsgTraceCallbackImpl built in the
 * constructor, and hands it out through getLogDelegate; getInstance is synchronized, so concurrent
 * first calls create a single instance.
 */
package app.logging;

import push.trace.TraceCallback;
import push.trace.MsgTraceCallbackImpl;

public class LogStorageManager {
    private static volatile LogStorageManager instance;
    private TraceCallback logDelegate;

    private LogStorageManager() {
        if (logDelegate == null) {
            logDelegate = new MsgTraceCallbackImpl();
        }
    }

    public static synchronized LogStorageManager getInstance() {
        if (instance == null) {
            instance = new LogStorageManager();
        }
        return instance;
    }

    public TraceCallback getLogDelegate() {
        return logDelegate;
    }
}
