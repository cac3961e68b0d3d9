/*
 * Provides lazily created, process-wide single instances of the alarm and handler timers, using
 * double-checked locking on volatile fields with one shared lock. Only the Context from the first
 * getAlarmTimer call is used; later contexts are ignored once the instance exists.
 */
package app.timer;

import android.content.Context;

/**
 * 定时器管理类
 */
public class TimerManager {

    private volatile static AlarmTimer alarmTimer;
    private volatile static HandlerTimer handlerTimer;
    private final static Object lock = new Object();

    /**
     * 获取AlarmTimer定时器
     */
    public static Timer getAlarmTimer(Context context) {
        // The volatile read lets callers skip the lock once the timer is built; the second check
        // inside the lock keeps two racing callers from building two timers.
        if (alarmTimer == null) {
            synchronized (lock) {
                if (alarmTimer == null) {
                    alarmTimer = new AlarmTimer(context);
                }
            }
        }
        return alarmTimer;
    }

    /**
     * 获取HandlerTimer定时器
     */
    public static Timer getHandlerTimer() {
        // Same double-checked pattern; creating the HandlerTimer starts its background thread on
        // first use.
        if (handlerTimer == null) {
            synchronized (lock) {
                if (handlerTimer == null) {
                    handlerTimer = new HandlerTimer();
                }
            }
        }
        return handlerTimer;
    }

}
