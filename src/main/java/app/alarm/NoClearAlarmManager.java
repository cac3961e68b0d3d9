/*
 * Schedules exact alarms for notifications, one per "userId_messageId" key. The set of keys and
 * each key's package, notification id, delay and start time are saved in PushInfoStore.
 * checkAlarmStatus can therefore re-arm, expire or drop alarms from that saved state.
 * PendingIntents are kept only in memory, so cancelAlarm works only for alarms started by this
 * process. clearAlarmState deletes every saved field for a key.
 */
package app.alarm;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.pushservice.core.notification.NotificationListener;
import com.vivo.pushservice.utils.alarm.AlarmManagerHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.config.AppUtils;
import app.config.PushInfoStore;

import app.util2.Logger2;

public class NoClearAlarmManager {
    /**
     * In-memory mirror of the saved "alarm_ids" set. Each change is written back as a fresh copy.
     */
    private final Set<String> alarmIds = new HashSet<String>();
    private final ConcurrentMap<String, PendingIntent> pendingIntents = new ConcurrentHashMap();
    private static volatile NoClearAlarmManager instance;

    /**
     * Removing the intent before cancelling makes a second call for the same key a no-op.
     */
    private void cancelAlarm(String key) {
        PendingIntent pendingIntent = pendingIntents.remove(key);
        if (pendingIntent != null) {
            AlarmManagerHelper.getInstance().cancelAlarm(pendingIntent);
            Logger2.d("NotificationNoClearAlarmManager", "cancelAlarm: " + key);
        }
    }

    /**
     * Example: "10_12345" gives 12345. A key with extra underscores, such as "10_1_2", splits into
     * three parts and gives -1.
     */
    private long getMessageIdFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }

        String[] parts = key.split("_");
        if (parts.length == 2) {
            try {
                return Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                Logger2.error("NotificationNoClearAlarmManager", "Invalid messageId in composite key: " + key);
            }
        }
        return -1;
    }

    /**
     * Reads the user half of the key, "10" in "10_12345". Any malformed key gives -1, the same
     * value checkAlarmStatus treats as invalid.
     */
    private int getUserIdFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }

        String[] parts = key.split("_");
        if (parts.length == 2) {
            try {
                return Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                Logger2.error("NotificationNoClearAlarmManager", "Invalid userId in composite key: " + key);
            }
        }
        return -1;
    }

    /**
     * Double-checked lazy singleton. The volatile field makes the constructed instance visible to
     * other threads.
     */
    public static NoClearAlarmManager getInstance() {
        if (instance == null) {
            synchronized (NoClearAlarmManager.class) {
                if (instance == null) {
                    instance = new NoClearAlarmManager();
                }
            }
        }
        return instance;
    }

    private void loadAlarmIds() {
        Set<String> savedIds = PushInfoStore.getInstance().getStringSet("alarm_ids", new HashSet<>());
        if (savedIds != null) {
            alarmIds.addAll(savedIds);
        }
    }

    /**
     * Seeds the in-memory key set from storage, so later saves keep keys that were saved earlier.
     */
    private NoClearAlarmManager() {
        loadAlarmIds();
    }

    /**
     * The start time uses the wall clock. checkAlarmStatus compares it with the current wall-clock
     * time to find the time left.
     */
    private void saveAlarmState(String packageName, int notificationId, long delayTime, String key) {
        long startTime = System.currentTimeMillis(); // 记录开始时间

        PushInfoStore.getInstance().putStringSet("alarm_ids", new HashSet<>(alarmIds));
        PushInfoStore.getInstance().putLong("no_clear_time" + key, delayTime);
        PushInfoStore.getInstance().putLong("start_time" + key, startTime);
        PushInfoStore.getInstance().putInt("notification_id" + key, notificationId);
        PushInfoStore.getInstance().putString("notification_PACKAGE_NAME" + key, packageName);

    }


    /**
     * Iterates the saved key set rather than the in-memory one. Keys for other users are left
     * untouched. For keys of the current user or user 999, it re-arms the alarm with the remaining
     * time, expires it, or clears it when its notification is gone.
     */
    public void checkAlarmStatus() {
        Set<String> alarmIds_copy = PushInfoStore.getInstance().getStringSet("alarm_ids", new HashSet<String>());
        if (alarmIds_copy != null && !alarmIds_copy.isEmpty()) {
            Logger2.info("NotificationNoClearAlarmManager", "checkAlarmStatus alarmIds.size " + alarmIds_copy.size());
            Iterator iterator = alarmIds_copy.iterator();
            while (true) {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    try {
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        int userId = getUserIdFromKey(key);
                        long messageId = getMessageIdFromKey(key);

                        // A key that cannot be split back into both ids can never match a
                        // notification, so its stored fields are removed.
                        if (userId == -1 || messageId == -1) {
                            Logger2.error("NotificationNoClearAlarmManager", "Invalid composite key: " + key);
                            clearAlarmState(key);
                            continue;
                        } else if (userId != AppUtils.getMyUserId() && userId != 999) {
                            Logger2.d("NotificationNoClearAlarmManager", "UserId does not match current user: " + key);
                            continue;
                        }

                        String packageName = PushInfoStore.getInstance().getString("notification_PACKAGE_NAME" + key, "");
                        int notificationId = PushInfoStore.getInstance().getInt("notification_id" + key, -1);

                        // The package and notification id default to "" and -1 if their fields are
                        // missing.
                        boolean notificationActive = NotificationListener.getInstance().isNotificationActive(notificationId, packageName, userId, messageId);
                        Logger2.d("NotificationNoClearAlarmManager", "checkAlarmStatus notificationActive " + notificationActive + " packageName: " + packageName + " notificationId: " + notificationId);

                        if (notificationActive) {
                            long startTime = PushInfoStore.getInstance().getLong("start_time" + key, 0L);
                            long noClearTime = PushInfoStore.getInstance().getLong("no_clear_time" + key, 0L);
                            long currentTime = System.currentTimeMillis();
                            Logger2.d("NotificationNoClearAlarmManager", "checkAlarmStatus startTime: " + startTime + ", noClearTime: " + noClearTime + ", currentTime: " + currentTime);
                            // A non-positive saved delay means nothing is left to wait for, so the
                            // alarm is cancelled and forgotten.
                            if (noClearTime <= 0) {
                                cancelAlarm(key);
                                clearAlarmState(key);
                            } else {
                                // Example: start 100000, delay 60000, now 130000 gives elapsed
                                // 30000 and remaining 30000. startAlarm then saves a new start
                                // time and a 30000 delay, so the next check measures from the
                                // re-arm.
                                long elapsedTime = currentTime - startTime;
                                Logger2.d("NotificationNoClearAlarmManager", "checkAlarmStatus elapsedTime: " + elapsedTime);

                                if (elapsedTime >= noClearTime) {
                                    cancelAlarm(key);
                                    clearAlarmState(key);
                                } else {
                                    long remainingTime = noClearTime - elapsedTime;
                                    Logger2.d("NotificationNoClearAlarmManager", "checkAlarmStatus: remainingTime=" + remainingTime + " for key=" + key);
                                    startAlarm(packageName, notificationId, messageId, userId, remainingTime);
                                }
                            }
                        } else {
                            // The notification is no longer shown, so only the stored state is
                            // removed. No in-memory intent is cancelled here.
                            clearAlarmState(key);
                        }
                    } catch (Exception e) {
                        Logger2.error("NotificationNoClearAlarmManager", "checkAlarmStatus error:" + e.getMessage());
                        cancelAlarm(key);
                        clearAlarmState(key);
                    }
                }
                return;
            }
        }
    }

    /**
     * Removes only the stored state for the pair. A pending alarm for it is not cancelled here.
     */
    public void clearAlarm(int userId, long messageId) {
        String key = buildCompositeKey(userId, messageId);
        clearAlarmState(key);

    }

    /**
     * Also removes "clear_time" and "notification_show_time" fields for the key, which this class
     * never writes.
     */
    public void clearAlarmState(String key) {
        if (TextUtils.isEmpty(key)) return;

        Logger2.info("NotificationNoClearAlarmManager", "clearAlarmState alarmId " + key);

        alarmIds.remove(key);

        PushInfoStore.getInstance().putStringSet("alarm_ids", new HashSet<>(alarmIds));
        // 按组合 key 清除所有相关状态
        PushInfoStore.getInstance().remove("no_clear_time" + key);
        PushInfoStore.getInstance().remove("clear_time" + key);
        PushInfoStore.getInstance().remove("notification_show_time" + key);
        PushInfoStore.getInstance().remove("start_time" + key);
        PushInfoStore.getInstance().remove("notification_id" + key);
        PushInfoStore.getInstance().remove("notification_PACKAGE_NAME" + key);

    }

    /**
     * The format must stay "userId_messageId". The two parsers split on the single underscore.
     */
    public String buildCompositeKey(int userId, long messageId) {
        return userId + "_" + messageId;
    }

    /**
     * Synchronized so that replacing an existing alarm for a key is not interleaved with another
     * start for it.
     */
    public synchronized void startAlarm(String packageName, int notifyId, long messageId, int userId, long delayTime) {
        // A delay of 0 is accepted and fires at once. A messageId of -1 is rejected because it is
        // the parse-failure value.
        if (TextUtils.isEmpty(packageName) || messageId == -1 || delayTime < 0) {
            return;
        }
        if (pendingIntents == null) {
            Logger2.error("NotificationNoClearAlarmManager", "mPendingIntents is null");
            return;
        }

        String key = buildCompositeKey(userId, messageId);

        if (alarmIds != null) {
            // Re-starting the same key first cancels the earlier intent, leaving at most one live
            // alarm per key.
            if (alarmIds.contains(key)) {
                cancelAlarm(key);
            }

            alarmIds.add(key);
        } else {
            Logger2.error("NotificationNoClearAlarmManager", "mAlarmIds is null");
            return;
        }

        try {
            Logger2.d("NotificationNoClearAlarmManager", "startAlarm with composite key: " + key);
            // State is saved before scheduling, so checkAlarmStatus can see the key even if the
            // process dies right after.
            saveAlarmState(packageName, notifyId, delayTime, key);
            Bundle bundle = new Bundle();
            bundle.putLong("message_id", messageId);
            bundle.putInt("sysUserId", userId);
            bundle.putInt("notify_id", notifyId);
            bundle.putString("package_name", packageName);
            // The key's hash is the request code, so re-arming the same key reuses the same code.
            int requestCode = key.hashCode();
            // Triggers on the elapsed-realtime clock, so the delay is not affected by wall-clock
            // changes.
            PendingIntent pendingIntent = AlarmManagerHelper.getInstance().setExactAlarm("vivo.push.no_clear_alarm", requestCode, SystemClock.elapsedRealtime() + delayTime, bundle);

            if (pendingIntent != null) {
                pendingIntents.put(key, pendingIntent);
            }
        } catch (Exception e) {
            Logger2.error("NotificationNoClearAlarmManager", "startAlarm fail: " + e.getMessage());
            alarmIds.remove(key);
            pendingIntents.remove(key);
        }
    }
}
