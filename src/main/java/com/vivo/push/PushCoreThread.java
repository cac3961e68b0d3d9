/*
 * Runs push tasks one at a time on a single background HandlerThread and watches for a task that
 * runs too long. startCoreThread must be called first, because postTask, post, postDelayed and
 * cancelTasks only log and return while the handler is null. Before each task runs, the handler
 * records the task's name and uptime start in two volatile fields, and it clears them after the
 * task returns. This lets another thread calling checkTaskTimeout see which task is in progress
 * and for how long. When that time passes the server-configured limit, it reports the task and the
 * core thread's state, adds every blocked thread's stack if the core thread is blocked, and may
 * cancel queued work, stop the thread and stop the push service.
 */
package com.vivo.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.Map;

import app.crypto.PushServiceStopper;
import app.message.ExceptionMsgReporter;
import app.push.DependencyManager;
import app.util2.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：统一集中管理一个核心线程，在核心线程中处理所有任务
 */
public class PushCoreThread {
    /**
     * 统一维护的线程
     */
    private static volatile HandlerThread coreThread = null;

    /**
     * SDK进程 任务处理handler
     */
    private static Handler coreHandler = null;

    /**
     * 任务开始时间 没任务时-1
     */
    private static volatile long taskStartTime = -1;
    /**
     * 任务名字 没任务时为空字符串
     */
    private static volatile String taskName = "";

    /**
     * 同步锁
     */
    private static final Object lock = new Object();

    /**
     * Takes a snapshot of every live thread's stack through Thread.getAllStackTraces and keeps
     * only threads in BLOCKED state. Each kept thread becomes an object with its name, id and
     * stack frames as strings. If building one entry fails, the error is logged and that thread is
     * skipped while the others are still collected. If no thread is blocked, an empty array is
     * returned.
     */
    private static JSONArray collectBlockedThreads() {
        JSONArray blockThreads = new JSONArray();
        Map<Thread, StackTraceElement[]> allThreads = Thread.getAllStackTraces();

        for (Map.Entry<Thread, StackTraceElement[]> entry : allThreads.entrySet()) {
            Thread thread = entry.getKey();
            if (thread.getState() == Thread.State.BLOCKED) {
                try {
                    JSONObject blockThreadObj = new JSONObject();
                    blockThreadObj.put("threadName", thread.getName());
                    blockThreadObj.put("threadId", thread.getId());
                    StackTraceElement[] stackTrace = entry.getValue();
                    JSONArray stackTraceArray = new JSONArray();
                    // A null stack or null frames are tolerated, so an entry can still be built
                    // with fewer or no frames.
                    if (stackTrace != null) {
                        for (StackTraceElement element : stackTrace) {
                            if (element != null) {
                                stackTraceArray.put(element.toString());
                            }
                        }
                    }
                    blockThreadObj.put("stackTrace", stackTraceArray);
                    blockThreads.put(blockThreadObj);
                    Logger2.info("PushCoreThread", "\u53d1\u73b0\u963b\u585e\u7ebf\u7a0b\uff1a" + thread.getName() + " (ID: " + thread.getId() + ")");
                } catch (Exception e) {
                    Logger2.error("PushCoreThread", "\u6784\u5efa\u963b\u585e\u7ebf\u7a0b JSON \u5931\u8d25", e);
                }
            }
        }
        return blockThreads;
    }


    /**
     * 获取任务的耗时
     *
     * @param startTime 任务开始时间
     * @return 距开始时间经过的毫秒数
     */
    public static long getElapsedTime(long startTime) {
        // Uses uptimeMillis, the same clock the handler uses to stamp taskStartTime, so the
        // difference is consistent. For example, a start of 5000 read at 8200 gives 3200 ms.
        // Uptime does not advance during deep sleep, so sleep time is not counted.
        return SystemClock.uptimeMillis() - startTime;
    }

    /**
     * 检查任务超时
     */
    public static void checkTaskTimeout() {
        // Reads each volatile field once, so the checks and the report below see the same value
        // even if the core thread resets the field in the meantime.
        String tempTaskName = taskName;
        long tempTaskStartTime = taskStartTime;
        // A start of -1 or an empty name is the idle marker set by resetTaskInfo, so no task is
        // running and there is nothing to time.
        if (tempTaskStartTime == -1 || TextUtils.isEmpty(tempTaskName)) {
            Logger2.debugArgs("PushCoreThread", "startTime:", tempTaskStartTime, "taskName:", tempTaskName);
            return;
        }
        // The comparison is strict. For example, with a limit of 10000 ms and a task that started
        // at uptime 20000, a check at 30001 reports and a check at 30000 does not.
        if (getElapsedTime(tempTaskStartTime)
                > DependencyManager.getInstance().getServerConfig().getPushCoreThreadStateDetectTime()) {
            //上报异常消息
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("taskName", tempTaskName);
                jsonObject.put("startTime", tempTaskStartTime);
                jsonObject.put("reportTime", SystemClock.uptimeMillis());
                Thread.State threadState = null;
                // The thread is read under the same lock that startCoreThread and stopCoreThread
                // hold when they assign it, so it cannot become null between the null check and
                // getState.
                synchronized (lock) {
                    if (coreThread != null) {
                        threadState = coreThread.getState();
                        jsonObject.put("threadState", threadState);
                    }
                }
                // Other threads' stacks are gathered only when the core thread itself is BLOCKED.
                // The array is stored as a single string, not as nested JSON.
                if (threadState == Thread.State.BLOCKED) {
                    JSONArray blockThreads = collectBlockedThreads();
                    jsonObject.put("blockThreads", blockThreads.toString());
                }
                Logger2.infoArgs("PushCoreThread", "jsonObject.toString()=",
                        jsonObject.toString());
                // The report is sent before any stopping, so it goes out even when the stop switch
                // below is off.
                ExceptionMsgReporter.reportError(13,
                        jsonObject.toString());
                //停服务
                if (DependencyManager.getInstance().getServerConfig().isPushCoreThreadStopByTaskTimeout()) {
                    //任务取消
                    cancelTasks();
                    // Queued messages are removed and the task info is cleared while coreHandler
                    // can still be used. After that the thread quits, and only then is the service
                    // stopped through the controller's context.
                    stopCoreThread();
                    Context context = PushCoreController.getInstance().getContext();
                    PushServiceStopper.stopPushService(context, context.getPackageName());
                }
            } catch (Exception e) {
                // Any exception raised while building JSON, reporting or stopping is only logged
                // here.
                Logger2.error("PushCoreThread", "json error:", e);
            }
        }
    }

    /**
     * 抛任务到核心线程去执行
     *
     * @param task      任务
     * @param delayTime 延迟执行的时间
     */
    public static void postTask(PushTask task, long delayTime) {
        if (null == coreHandler) {
            Logger2.warn("PushCoreThread", "sCoreHandler is null!");
            return;
        } else if (null == task) {
            Logger2.warn("PushCoreThread", "service thread error, task is null!");
            return;
        }
        int taskId = task.getTaskId();
        // A positive delay first drops every pending message with this id, so rescheduling
        // replaces the earlier post. For example, posting the same id at 5000 ms and then at 2000
        // ms leaves only the 2000 ms run. A delay of 0 keeps earlier entries and adds another one.
        if (delayTime > 0) {
            Logger2.warn("PushCoreThread", "remove old task id");
            coreHandler.removeMessages(taskId);
        }

        Message message = new Message();
        // what carries the id that removeMessages matches on. obj must be a PushTask, or the
        // handler drops the message.
        message.what = taskId;
        message.obj = task;
        coreHandler.sendMessageDelayed(message, delayTime);
    }

    //自定义的分拣任务，需要直接执行
    public static void post(Runnable task) {
        // Posts with no delay, so an identical runnable that is still pending is not removed.
        postDelayed(task, 0);
    }

    //自定义的分拣任务，需要直接延迟执行
    public static void postDelayed(Runnable task, long delayTime) {
        if (null == coreHandler) {
            Logger2.warn("PushCoreThread", "sCoreHandler is null!");
            return;
        } else if (null == task) {
            Logger2.warn("PushCoreThread", "service thread error, task is null!");
            return;
        }
        // Follows the same replacement rule as postTask, but it is keyed on the Runnable instance
        // instead of a task id.
        if (delayTime > 0) {
            coreHandler.removeCallbacks(task);
        }
        coreHandler.postDelayed(task, delayTime);
    }

    /**
     * 取消所有任务
     */
    public static void cancelTasks() {
        if (null == coreHandler) {
            Logger2.warn("PushCoreThread", "sCoreHandler is null!");
            return;
        }
        // A null token removes every pending callback and message. A task that is already running
        // is not interrupted, but its name and start time are cleared, so checkTaskTimeout stops
        // seeing it.
        coreHandler.removeCallbacksAndMessages(null);
        resetTaskInfo();
    }

    /**
     * Restores the idle markers, -1 and an empty string, which checkTaskTimeout treats as meaning
     * no task is running.
     */
    private static void resetTaskInfo() {
        taskStartTime = -1;
        taskName = "";
    }

    /**
     * 启动核心线程
     */
    public static final void startCoreThread() {
        Logger2.info("PushCoreThread", "push core thread start");
        // A non-null thread means start was already called without a later stopCoreThread, so
        // nothing new is created.
        if (coreThread != null) {
            Logger2.debug("PushCoreThread", "push core is started");
            return;
        }
        synchronized (lock) {
            coreThread = new HandlerThread("push_core_thread");
            coreThread.start();
            // The handler is bound to the new thread's looper, so everything posted through it
            // runs on that thread, one item at a time in queue order.
            coreHandler = new Handler(coreThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    final Object object = msg.obj;
                    // Runnables from post and postDelayed are run by the Handler directly and
                    // never reach handleMessage, so only PushTask messages are timed. Any other
                    // obj is logged and dropped.
                    if (null == object || !(object instanceof PushTask)) {
                        Logger2.debug("PushCoreThread", "PushServiceThread-handleMessage error task  " + object);
                        return;
                    }
                    PushTask task = (PushTask) object;
                    Logger2.debug("PushCoreThread", "PushServiceThread-handleMessage, start task = " + task);
                    // Both markers stay set for the task's whole run, which is the window that
                    // checkTaskTimeout measures.
                    taskStartTime = SystemClock.uptimeMillis();
                    taskName = task.toString();
                    task.run();
                    resetTaskInfo();
                    Logger2.debug("PushCoreThread", "PushServiceThread-handleMessage, end task = " + task);
                }
            };
        }
    }

    /**
     * 停止核心线程
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static final void stopCoreThread() {
        try {
            // quitSafely, which needs API 18 as the annotation marks, lets messages that are
            // already due finish and then ends the looper. Exceptions are ignored, including the
            // one from a null thread. The finally block always clears the thread and the task
            // info, so startCoreThread can create a new thread afterwards.
            coreThread.quitSafely();
        } catch (Exception ignored) {
        } finally {
            synchronized (lock) {
                coreThread = null;
                Logger2.info("PushCoreThread", "sCoreHandlerThread is null");
            }
            resetTaskInfo();
        }
    }

}
