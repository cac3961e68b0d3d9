/*
 * Schedules one-shot wakeup alarms through the system AlarmManager and receives them back as
 * broadcasts on a receiver registered at runtime. setExactAlarm arms an immutable, package-scoped
 * broadcast PendingIntent built by createPendingIntent. register adds the receiver and stores the
 * listener, and onReceive routes "vivo.push.no_clear_alarm" intents to handleAlarmIntent. That
 * method reads the message fields, moves to the push engine's single thread, and calls the
 * listener only while the related notification is still active and the user id matches. The helper
 * is a lazily created singleton, so every caller shares one receiver and one listener.
 */
package com.vivo.pushservice.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.core.notification.NotificationListener;

import app.config.AppUtils;
import app.config.PushContext;

import app.util2.ThreadPools;
import app.util2.Logger2;

public class AlarmManagerHelper extends BroadcastReceiver {
    private final AlarmManager alarmManager;
    /**
     * Written by register before the receiver is added; volatile so the thread that handles
     * broadcasts sees the latest value.
     */
    private volatile AlarmListener listener;
    /**
     * Becomes true only after registerReceiver returns; once true, every later register call
     * returns without touching the listener.
     */
    private volatile boolean registered = false;
    private static volatile AlarmManagerHelper instance;

    private AlarmManagerHelper() {
        this.alarmManager = (AlarmManager) PushContext.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The app's own signature permission (declared in the manifest) that its runtime alarm
     * receivers require, since the not-exported flag holds only from API 33.
     */
    public static String getReceiverPermission(Context context) {
        return context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }

    /**
     * 获取单例实例
     */
    public static AlarmManagerHelper getInstance() {
        // Double-checked locking; the volatile field keeps a thread from seeing a partly built
        // instance.
        if (instance == null) {
            synchronized (AlarmManagerHelper.class) {
                if (instance == null) {
                    instance = new AlarmManagerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 注册广播接收器
     */
    public void register(String action, AlarmListener listener) {
        if (TextUtils.isEmpty(action)) {
            Logger2.warn("AlarmManagerHelper", "Action cannot be null or empty");
            return;
        }

        if (listener == null) {
            Logger2.warn("AlarmManagerHelper", "Listener cannot be null");
            return;
        }

        if (registered) {
            Logger2.warn("AlarmManagerHelper", "Receiver already registered");
            return;
        }

        // The listener is stored before registration is tried, so a failed attempt still leaves it
        // set; a later successful call replaces it.
        this.listener = listener;
        try {// 注册广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // From API 33, runtime receivers must declare whether they are exported. The
            // not-exported flag comes through ReflectUtils. Below API 33 the receiver is exported,
            // so it requires this app's own signature permission instead. Broadcasts are delivered
            // on PushContext's handler rather than the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int receiverNotExported = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", Context.RECEIVER_NOT_EXPORTED);
                PushContext.getContext().registerReceiver(this, filter, null,  PushContext.getHandler(), receiverNotExported);
            } else {
                PushContext.getContext().registerReceiver(this, filter, getReceiverPermission(PushContext.getContext()), PushContext.getHandler());
            }
            registered = true;
        } catch (Exception e) {
            Logger2.error("AlarmManagerHelper", "Failed to register receiver: " + e.getMessage());
            // Left false on failure so a later register call can try again.
            registered = false;
        }
    }

    /**
     * Missing extras default to 0 and an empty package, so an intent without a bundle still
     * reaches the checks below with messageId 0.
     */
    private void handleAlarmIntent(Intent intent) {
        final Bundle bundle = intent.getExtras();
        final long messageId = bundle != null ? bundle.getLong("message_id", 0L) : 0L;
        final int userId = (bundle != null) ? bundle.getInt("sysUserId", 0) : 0;
        final int notifyId = (bundle != null) ? bundle.getInt("notify_id", 0) : 0;
        final String pkg = (bundle != null) ? bundle.getString("package_name", "") : "";
        // Snapshot taken on the broadcast thread, so the queued task uses the listener that was
        // current when the alarm arrived.
        final AlarmListener currentListener = listener;
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Serializes alarm processing with any other code that locks on the
                    // AlarmManagerHelper class, including the first creation in getInstance.
                    synchronized (AlarmManagerHelper.class) {
                        if (currentListener != null) {
                            Logger2.info("AlarmManagerHelper", "onReceive messageId: " + messageId +
                                    " userId " + userId);
                            // If the notification is no longer active, the alarm is dropped, and
                            // only the two log lines record it.
                            boolean notificationActive = NotificationListener.getInstance().isNotificationActive(notifyId, pkg, userId, messageId);
                            Logger2.info("AlarmManagerHelper", "onReceive notificationActive: " + notificationActive);
                            if (notificationActive) {
                                // The alarm's user must be this process's user or exactly 999; for
                                // example, an alarm for user 10 received in a user-0 process is
                                // ignored even though its notification is active.
                                if (userId != AppUtils.getMyUserId() && userId != 999) {
                                    return;
                                }
                                currentListener.onAlarmFired(messageId, notifyId, userId);
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger2.error("AlarmManagerHelper", "Error processing alarm: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 取消闹钟
     */
    public void cancelAlarm(PendingIntent pendingIntent) {
        // To cancel, pass the PendingIntent that setExactAlarm returned, or one built with the
        // same action and request code (extras do not affect PendingIntent matching). A null
        // argument does nothing.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            Logger2.debug("AlarmManagerHelper", "Cancelled alarm: " + pendingIntent);
        }
    }

    /**
     * 检查闹钟权限（Android 12+）
     */
    public boolean canScheduleExactAlarms() {
        // Before API 31 no exact-alarm permission exists, so scheduling is always allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager != null && alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * 启动精确闹钟
     */
    public PendingIntent setExactAlarm(String action, int requestCode, long triggerAtMillis, Bundle args) {
        // Returns null when the AlarmManager is missing, the action is empty, the PendingIntent
        // can't be built or any step throws; a non-null result means the alarm was armed.
        if (alarmManager == null || TextUtils.isEmpty(action)) {
            return null;
        }
        try {
            PendingIntent pendingIntent =  createPendingIntent(action, requestCode, args);
            if (pendingIntent == null) {
                return null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// Android 12+
                Logger2.debug("AlarmManagerHelper", "Checking alarm permission for exact alarm");
                if (canScheduleExactAlarms()) {
                    // ELAPSED_REALTIME_WAKEUP reads triggerAtMillis on the time-since-boot clock,
                    // so callers pass SystemClock.elapsedRealtime() plus a delay, not wall-clock
                    // time.
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerAtMillis,
                            pendingIntent
                    );
                    Logger2.debug("AlarmManagerHelper", "setExactAndAllowWhileIdle for action: " + action);
                } else {
                    // Without the exact-alarm permission this call still wakes the device while
                    // idle, but the system may fire it later than requested.
                    alarmManager.setAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerAtMillis,// 触发时间（毫秒）
                            pendingIntent
                    );
                    Logger2.debug("AlarmManagerHelper", "setExact for action: " + action);
                }
            } else {// 低版本直接设置精确闹钟
                // Unlike the two branches above, setExact is not an allow-while-idle call.
                alarmManager.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        triggerAtMillis,// 触发时间（毫秒）
                        pendingIntent
                );
                Logger2.debug("AlarmManagerHelper", "setExact (legacy) for action: " + action);
            }
            return pendingIntent;
        } catch (Exception e) {
            Logger2.error("AlarmManagerHelper", "startExactAlarm failed: " + e.getMessage());
        }
        return null;
    }


    /**
     * 创建 PendingIntent
     */
    public PendingIntent createPendingIntent(String action, int requestCode, Bundle args) {
        if (TextUtils.isEmpty(action)) {
            Logger2.error("AlarmManagerHelper", "Action cannot be empty");
            return null;
        }
        try {
            Intent intent = new Intent(action);
            if (args != null && !args.isEmpty()) {
                intent.putExtras(args);
            }
            // Limiting the intent to this package keeps the broadcast from reaching other apps'
            // receivers.
            intent.setPackage(PushContext.getContext().getPackageName());
            // With FLAG_UPDATE_CURRENT, a second call with the same action and requestCode reuses
            // the existing PendingIntent and replaces its extras. Arming it again then replaces
            // the earlier alarm instead of adding a second one.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;// 使用FLAG_IMMUTABLE
            return PendingIntent.getBroadcast(PushContext.getContext(), requestCode, intent, flags);
        } catch (Exception e) {
            Logger2.error("AlarmManagerHelper", "Failed to create PendingIntent: " + e.getMessage());
            return null;
        }
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("AlarmManagerHelper", "onReceive Alarm...");
        String action = intent.getAction();
        Logger2.info("AlarmManagerHelper", "onReceive action: " + action);
        // Only this action is processed, whatever action was passed to register, so register must
        // get this same string for any alarm to reach the listener.
        if ("vivo.push.no_clear_alarm".equals(action)) {
            handleAlarmIntent(intent);
        }
    }

    /**
     * Called on the push engine single thread, only after the notification-active and user checks
     * pass.
     */
    public interface AlarmListener {
        void onAlarmFired(long messageId, int notifyId, int userId);
    }
}
