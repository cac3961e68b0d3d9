/*
 * Provides a shared coarse timer: one inexact repeating AlarmManager broadcast about every three
 * hours fans out to each registered TickListener whose own interval has passed. register records a
 * listener with its interval, start time and handler, and arms the repeating alarm on the first
 * registration. onReceive moves to the core task handler, walks the listener map under its lock,
 * and posts a check to each listener's handler. That check calls onTick with the elapsed time and
 * resets the listener's start. The listener map and the started flag are static and shared through
 * the singleton.
 */
package com.vivo.pushservice.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.PushContext;

import app.util2.Logger2;
import app.engine.CoreTaskScheduler;
import com.vivo.pushcommon.util.reflect.ReflectUtils;

public class PublicAlarm extends BroadcastReceiver {
    private final AlarmManager alarmManager;
    /**
     * A listener that registers again keeps its first interval, start time and handler, because
     * register only adds missing keys.
     */
    private static final HashMap<TickListener, AlarmTask> listeners = new HashMap<>();
    /**
     * Set as soon as arming starts, so only the first registration attempts to arm the repeating
     * alarm.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    private static volatile PublicAlarm instance;

    private PendingIntent pendingIntent;

    /**
     * The receiver is registered as the singleton is built, before any listener is added.
     */
    private PublicAlarm() {
        alarmManager = (AlarmManager) PushContext.getContext().getSystemService(Context.ALARM_SERVICE);
        IntentFilter intentFilter = new IntentFilter("vivo.push.public_alarm");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int receiverNotExported = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", Context.RECEIVER_NOT_EXPORTED);
            PushContext.getContext().registerReceiver(this, intentFilter, null,  PushContext.getHandler(), receiverNotExported);
        } else {
            // Exported below API 33, so only senders holding this app's signature permission reach it.
            PushContext.getContext().registerReceiver(this, intentFilter, AlarmManagerHelper.getReceiverPermission(PushContext.getContext()), PushContext.getHandler());
        }
    }

    /**
     * 获取单例实例
     */
    public static PublicAlarm getInstance() {
        if (instance == null) {
            synchronized (PublicAlarm.class) {
                if (instance == null) {
                    instance = new PublicAlarm();
                }
            }
        }
        return instance;
    }

    /**
     * Called from register with the listeners lock held; started is set before arming, so a
     * failure here is only logged and later registrations do not arm again.
     */
    private void startAlarm() {
        Logger2.debug("PublicAlarm", "start Alarm...");
        started.set(true);
        if (alarmManager != null) {
            try {
                Intent intent = new Intent("vivo.push.public_alarm");
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                pendingIntent = PendingIntent.getBroadcast(PushContext.getContext(), 0, intent, flags);
                // The first broadcast comes three hours (10,800,000 ms) from now, then about every
                // three hours. ELAPSED_REALTIME does not wake the device, so a broadcast due
                // during sleep arrives at the next wakeup.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 3 * 60 * 60 * 1000L,
                        3 * 60 * 60 * 1000L, pendingIntent);
            } catch (Throwable e) {
                Logger2.errorWithThrowable("PublicAlarm", "startAlarm error", e);
            }
        }
    }

    public void register(TickListener tickListener, long interval, Handler handler) {
        // Intervals under two hours (7,200,000 ms) are ignored. Against the three-hour period, a 2
        // h interval fires on every broadcast, while a 4 h interval misses the 3 h broadcast and
        // fires at 6 h, then at 12 h, and so on.
        if (tickListener == null || interval < 120 * 60 * 1000L) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.containsKey(tickListener)) {
                AlarmTask task = new AlarmTask();
                // The interval is measured from registration, not from the first broadcast.
                task.setLastTriggerTime(SystemClock.elapsedRealtime());
                task.setInterval(interval);
                // A null handler means the callbacks run on the core task handler.
                task.setHandler(handler == null ? CoreTaskScheduler.getHandler() : handler);
                listeners.put(tickListener, task);
            }

            if (!started.get()) {
                startAlarm();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CoreTaskScheduler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    Logger2.debug("PublicAlarm", "onReceive Alarm...");
                    // Taken once per broadcast, so every listener is compared with the same moment
                    // even though its check runs later on its own handler.
                    final long now = SystemClock.elapsedRealtime();
                    for (Map.Entry<TickListener, AlarmTask> entry : listeners.entrySet()) {
                        final TickListener listener = entry.getKey();
                        final AlarmTask task = entry.getValue();
                        if (listener == null || task == null) {
                            continue;
                        }
                        Handler handler = task.getHandler();
                        if (handler == null) {
                            continue;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: registered at elapsed 1,000,000 with interval
                                // 7,200,000; a broadcast at 11,800,000 gives time 10,800,000,
                                // which passes, so onTick(10,800,000) runs and lastTriggerTime
                                // becomes 11,800,000.
                                long time = now - task.getLastTriggerTime();
                                if (time >= task.getInterval()) {
                                    task.setLastTriggerTime(now);
                                    listeners.put(listener, task);
                                    listener.onTick(time);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 定时器监听器接口
     */
    public interface TickListener {
        void onTick(long time);
    }


    /**
     * Per-listener timing state; the check posted to the listener's handler reads and updates it.
     */
    private static class AlarmTask {
        private long lastTriggerTime;
        private long interval;
        private Handler handler;

        public Handler getHandler() {
            return handler;
        }

        public long getLastTriggerTime() {
            return lastTriggerTime;
        }

        public long getInterval() {
            return interval;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void setLastTriggerTime(long lastTriggerTime) {
            this.lastTriggerTime = lastTriggerTime;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }
    }
}
