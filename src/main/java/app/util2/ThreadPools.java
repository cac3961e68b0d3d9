/*
 * Keeps process-wide executors and routes submitted Runnables to them, logging a warning and
 * dropping the task when it is null. Most pools are built once in the static initializer. The
 * download and push pools are built lazily under a class lock. The common and HTTP pools are
 * bounded and silently discard tasks once their queue and threads are full. The cached pool behind
 * executeAsync has no limit. Each single-thread pool runs its tasks one at a time in submission
 * order. Separate single pools each have their own thread, so their tasks can run at the same time
 * as each other.
 */
package app.util2;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    /**
     * volatile makes double-checked locking publish a fully built executor to other threads.
     */
    private static volatile ExecutorService pushSingleExecutor;
    private static volatile ThreadPoolExecutor downloadExecutor;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps the core size between 2 and 4. With 8 CPUs, min(7, 4) = 4. With 2 CPUs, min(1, 4) = 1,
     * which is raised to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 CPUs this is 17 threads.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private static final ExecutorService commonExecutor;
    private static final ThreadPoolExecutor httpExecutor;
    private static final ExecutorService cacheExecutor;
    private static final ExecutorService singleExecutor;
    private static final ExecutorService shieldExecutor;
    private static final ExecutorService msgExecutor;
    private static final ExecutorService longLinkExecutor;

    static {
        // These sizes must be declared above this block, because static fields are set in text
        // order. If they came later, createCommonPool would see 0 for both and the constructor
        // would throw.
        commonExecutor = createCommonPool("PE-Common");
        httpExecutor = createHttpPool("PE-Http");
        cacheExecutor = createCachedPool("PE-Cache");
        singleExecutor = createSinglePool("PC-Single");
        shieldExecutor = createSinglePool("PE-Shield");
        msgExecutor = createSinglePool("PE-Msg");
        longLinkExecutor = createSinglePool("PE-Link");
    }

    private static ExecutorService createCachedPool(String str) {
        // A SynchronousQueue holds no tasks, so each task that finds no idle thread starts a new
        // one. Idle threads exit after 60 seconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), new NamedThreadFactory(str));
    }

    private static ExecutorService createCommonPool(String str) {
        final LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue(128);
        // Tasks go to core threads first, then to the queue of 128, then to extra threads up to
        // the maximum. With 8 CPUs that is 4 + 128 + 13 = 145 tasks in flight, and the 146th is
        // dropped with no error.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, blockingQueue, new NamedThreadFactory(str), new ThreadPoolExecutor.DiscardPolicy());
        return threadPoolExecutor;
    }

    private static ThreadPoolExecutor createHttpPool(String str) {
        final LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue(10);
        // Holds up to 128 threads plus 10 queued tasks, so 138 tasks in flight. Further tasks are
        // silently discarded.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(8, 128, 30L, TimeUnit.SECONDS, blockingQueue, new NamedThreadFactory(str), new ThreadPoolExecutor.DiscardPolicy());
        // Lets even the 8 core threads exit after 30 seconds idle, so an unused pool holds no
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    private static ExecutorService createSinglePool(String str) {
        // One thread with an unbounded queue runs tasks strictly in FIFO order, and submissions
        // are never rejected.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(str, true));
    }

    public static void executeAsync(Runnable runnable) {
        if (runnable != null) {
            // The cached pool never rejects for lack of capacity, so each task here starts running
            // at once.
            cacheExecutor.execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "executeAsync: runnable is null");
        }
    }

    @Deprecated
    public static ExecutorService getCommonExecutor() {
        return commonExecutor;
    }

    @Deprecated
    public static ExecutorService getHttpExecutor() {
        return httpExecutor;
    }

    @Deprecated
    public static ExecutorService getDownloadExecutor() {
        if (downloadExecutor == null) {
            synchronized (ThreadPools.class) {
                if (downloadExecutor == null) {
                    // This pool uses the default abort policy. Once 10 threads are busy and 8
                    // tasks are queued, execute throws RejectedExecutionException instead of
                    // dropping the task.
                    downloadExecutor = new ThreadPoolExecutor(
                            2,
                            10,
                            30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(8), new NamedThreadFactory("PE-Dl"));
                    downloadExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return downloadExecutor;
    }

    /**
     * Built only on the first call to runOnPushEngineSingleThread. Its thread is separate from the
     * one behind singleExecutor.
     */
    private static ExecutorService getPushSingleExecutor() {
        if (pushSingleExecutor == null) {
            synchronized (ThreadPools.class) {
                if (pushSingleExecutor == null) {
                    pushSingleExecutor = createSinglePool("PE-Single");
                }
            }
        }
        return pushSingleExecutor;
    }

    public static boolean isMainThread() {
        // Threads without a Looper get null from myLooper, so the check returns false for them.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnAppShieldThread(Runnable runnable) {
        if (runnable != null) {
            shieldExecutor.execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "runOnAppShieldThread: runnable is null");
        }
    }

    public static void runOnCommonThreadPool(Runnable runnable) {
        if (runnable != null) {
            // Unlike the single-thread methods, a task here can be dropped without notice when the
            // common pool is full.
            commonExecutor.execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "runOnCommonThreadPool: runnable is null");
        }
    }

    public static void runOnLongLinkThread(Runnable runnable) {
        if (runnable != null) {
            longLinkExecutor.execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "runOnLongLinkThread: runnable is null");
        }
    }

    public static void runOnMsgDispatchThread(Runnable runnable) {
        if (runnable != null) {
            msgExecutor.execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "runOnMsgDispatchThread: runnable is null");
        }
    }

    public static void runOnPushEngineSingleThread(Runnable runnable) {
        if (runnable != null) {
            // The lazy getter ensures the pool exists before the first task is queued.
            getPushSingleExecutor().execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "runOnPushEngineSingleThread: runnable is null");
        }
    }

    public static void runOnSingleThread(Runnable runnable) {
        if (runnable != null) {
            // Tasks on this thread run in order only relative to other runOnSingleThread calls.
            singleExecutor.execute(runnable);
        } else {
            Logger2.warn("ConcurrentUtils", "runOnSingleThread: runnable is null");
        }
    }
}
