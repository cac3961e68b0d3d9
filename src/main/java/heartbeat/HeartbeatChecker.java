/*
 * Runs a backup heartbeat check on a dedicated HandlerThread. When the server config enables it, a
 * task that reposts itself wakes every delayTime ms and asks the rely provider for the current
 * timer's heartbeat task. If that task is overdue by more than heartbeatDelay ms, the check runs
 * it directly. onRefresh reloads the three settings and then either restarts the check chain or
 * tears the thread down; restart does the same with the cached settings. Access to the thread and
 * handler goes through synchronized methods on the instance.
 */
package heartbeat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.callback.RefreshListener;

import app.push.DependencyManager;
import app.push.ListenerRegistry;

import app.timer.TimerTask2;

import app.util2.Logger2;

public class HeartbeatChecker implements RefreshListener {
    private HandlerThread heartbeatThread = null;
    private Handler heartbeatHandler = null;
    /**
     * Interval in ms between two checks, passed to postDelayed.
     */
    private int delayTime;
    private boolean useHeartbeat;
    /**
     * Allowed lateness in ms: a heartbeat task whose target time is further in the past than this
     * is run by this checker.
     */
    private int heartbeatDelay;

    public HeartbeatChecker() {
        ListenerRegistry.getInstance().getRefreshCache().register(this);
        delayTime = DependencyManager.getInstance().getServerConfig().getHandlerThreadDelayTime();
        useHeartbeat = DependencyManager.getInstance().getServerConfig().isUseHandlerThreadSendHeartBeat();
        heartbeatDelay = DependencyManager.getInstance().getServerConfig().getHeartBeatDelayTime();
        // The constructor only creates the thread; no check is posted until restart or onRefresh
        // calls scheduleCheck.
        if (useHeartbeat) {
            startThread();
        }
    }

    /**
     * Removes pending checks before quitting the looper and nulls both references, so a later
     * startThread builds a fresh thread and a running check's call to scheduleCheck stops the
     * chain.
     */
    private synchronized void destroy() {
        Logger2.info("HeartbeatCheckThread", "destroy");
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
        }
        if (heartbeatThread != null) {
            heartbeatThread.quit();
        }
        heartbeatHandler = null;
        heartbeatThread = null;
    }

    private synchronized void startThread() {
        // Creates the thread only when one is missing, so repeated restart or refresh calls reuse
        // the running looper.
        if (heartbeatThread == null || heartbeatHandler == null) {
            heartbeatThread = new HandlerThread("HeartbeatCheckThread");
            heartbeatThread.start();
            heartbeatHandler = new Handler(heartbeatThread.getLooper());
        }
    }

    /**
     * Posts one check; each check reposts itself at its end, forming a chain that runs until
     * stopCheck or destroy clears the queue.
     */
    private synchronized void scheduleCheck() {
        if (heartbeatHandler == null) {
            return;
        }
        // A non-positive interval is re-read from config before posting, so a cached zero does not
        // stay in place.
        if (delayTime <= 0) {
            delayTime = DependencyManager.getInstance().getServerConfig().getHandlerThreadDelayTime();
        }
        heartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.info("HeartbeatCheckThread", "startCheckTask");
                int currentTimerId = DependencyManager.getInstance().getRelyProvider().getTaskId();
                // Zero or less means there is no current timer task to inspect.
                if(currentTimerId>0) {
                    TimerTask2 task = DependencyManager.getInstance().getRelyProvider().getHeartbeatTask(currentTimerId);
                    // Example: target time 100000, elapsedRealtime 130000, heartbeatDelay 20000
                    // gives a lateness of 30000, which is above 20000, so the task is executed
                    // here. A null task is skipped.
                    if (task != null && SystemClock.elapsedRealtime() - task.getTargetTime() > heartbeatDelay) {
                        Logger2.info("HeartbeatCheckThread",
                                "should useHandlerThread send heartbeat " + currentTimerId);
                        DependencyManager.getInstance().getRelyProvider().executeHeartbeatTask(currentTimerId);
                    }
                }
                // Reposts even when nothing was run; after destroy the handler is null and this
                // returns without posting.
                scheduleCheck();
            }
        }, delayTime);
    }

    /**
     * Clears every queued check without stopping the thread, so the next scheduleCheck starts the
     * only chain.
     */
    private synchronized void stopCheck(){
        Logger2.info("HeartbeatCheckThread", "stop call");
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses the settings cached by the constructor or the last onRefresh. stopCheck must come
     * before scheduleCheck, otherwise two chains would run and checks would happen twice per
     * interval.
     */
    public void restart(){
        if(useHeartbeat){
            //确保线程已启动
            startThread();
            //移除旧的检查任务
            stopCheck();
            //重新开始检查
            scheduleCheck();
        }else{
            //不使用时销毁线程
            destroy();
        }
    }


    @Override
    public void onRefresh() {
        // Reloads all three settings first, so the branch below and the new chain use the
        // refreshed values.
        delayTime = DependencyManager.getInstance().getServerConfig().getHandlerThreadDelayTime();
        useHeartbeat = DependencyManager.getInstance().getServerConfig().isUseHandlerThreadSendHeartBeat();
        heartbeatDelay = DependencyManager.getInstance().getServerConfig().getHeartBeatDelayTime();
        if (useHeartbeat) {
            //确保线程已启动
            startThread();
            //移除旧的检查任务
            stopCheck();
            //重新开始检查
            scheduleCheck();
        } else {
            //不使用时销毁线程
            destroy();
        }
    }
}
