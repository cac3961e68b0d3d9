/*
 * Keeps a repeating wake-up alarm that fans out to the registered AlarmListeners. start cancels
 * the previous alarm and schedules an inexact repeating RTC_WAKEUP alarm, then registers a
 * receiver for its action once. The interval is hours from server config plus a random 0-30 minute
 * jitter. The first trigger is counted from the last receipt time stored in preferences. On each
 * alarm the receiver records the time and notifies every listener on the long-link thread under a
 * wake lock. The singleton re-runs start on every package restart notification.
 */
package app.crypto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushservice.utils.alarm.AlarmManagerHelper;

import java.util.List;
import java.util.Random;

import app.callback.AlarmListener;
import app.callback.PackageRestartListener;
import app.push.ListenerRegistry;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.PreferenceUtils;
import app.util2.ThreadPools;

/**
 * 重复闹钟管理器
 */
public class RepeatAlarmManager implements PackageRestartListener {

    private static final String TAG = "RepeatAlarmManager";
    private Context context;
    private AlarmManager alarmManager;
    /**
     * The receiver is created and registered at most once. It is reset to null only when
     * registration throws, so a later start retries.
     */
    private EightHourReceiver receiver;

    private RepeatAlarmManager() {
        // Registering in the constructor ties restart handling to the first getInstance call; from
        // then on onPackageRestart re-runs start.
        ListenerRegistry.getInstance().getPackageRestartCache().register(this);
    }

    /** * 内部类实现单例 ***/
    private static class InstanceHolder {
        private static final RepeatAlarmManager instance = new RepeatAlarmManager();
    }


    /**
     * 取消定时闹钟
     */
    private void cancelAlarm(PendingIntent mRepeatSender) {
        Logger2.debug(TAG, "cancel RepeatAlarm to start ");
        if (alarmManager != null) {
            //取消定时闹钟
            alarmManager.cancel(mRepeatSender);
        }
    }


    public static RepeatAlarmManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * context is re-read on each call, but the AlarmManager is fetched once and reused. A null
     * context leaves both unusable, and scheduleRepeatAlarm then gives up.
     */
    private synchronized void initAlarmManager() {
        context = PushCoreController.getInstance().getContext();
        if (context == null) {
            return;
        }
        if (null == alarmManager) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.vivo.pushservice.action.EIGHT_HOUR_REPEAT_ALARM");

        try {
            if (receiver == null) {
                receiver = new EightHourReceiver();
                // The overload that takes receiver flags exists from API 26. Older releases use
                // the form without flags. The not-exported flag holds only from API 33, so the
                // receiver also requires this app's own signature permission.
                String permission = AlarmManagerHelper.getReceiverPermission(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter, permission, null);
                }
            }
        } catch (Exception e) {
            receiver = null;
            Logger2.warn(TAG, "registerBroadcast fail " + e);
        }
    }

    private void scheduleRepeatAlarm() {
        Logger2.debug(TAG, "setRepeatAlarm was called");
        //獲取AlarmManager
        initAlarmManager();
        if (null == context || null == alarmManager) {
            Logger2.debug(TAG, "setRepeatAlarm fail");
            return;
        }

        // The cast to long keeps the multiplication from overflowing int. For example, a
        // configured 8 hours gives 28,800,000 ms, plus up to 1,799,999 ms of jitter.
        long keepAliveInterval = (long)ServerConfigManagerImpl.getInstance(context).getRepeatManagerTime() * 60 * 60 * 1000;
        //同时还添加了0-30分钟的随机时间
        keepAliveInterval += new Random().nextInt(30 * 60 * 1000);
        Intent intent = new Intent("com.vivo.pushservice.action.EIGHT_HOUR_REPEAT_ALARM");
        intent.setPackage(context.getPackageName());
        PendingIntent sender = null;
        try {
            //创建PendingIntent
            sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            cancelAlarm(sender);
        } catch (Exception e) {
            Logger2.error(TAG, "setRepeatAlarm catch error: ", e);
        }
        // Scheduling from the last receipt keeps the cadence across restarts. If that moment is
        // already past, or no receipt was stored (0), the first trigger is counted from now
        // instead.
        long lastAlarmTime = PreferenceUtils.getInstance().getLong("key_last_receive_eight_hour_alarm", 0L);
        long alarmAtTime = lastAlarmTime + keepAliveInterval;
        if (alarmAtTime <= System.currentTimeMillis()) {
            alarmAtTime = System.currentTimeMillis() + keepAliveInterval;
        }
        // A second independent jitter is added only to the first trigger, not to the repeat
        // interval.
        int randomInt = new Random().nextInt(30 * 60 * 1000);
        alarmAtTime += randomInt;
        Logger2.debugValues(TAG, "alarmAtTime:" + alarmAtTime + " alarmInterval:" + keepAliveInterval + " lastAlarmTime:" + lastAlarmTime, " randomInt:", randomInt);
        if (alarmManager != null && sender != null) {
            try {
                //非精准定时
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmAtTime, keepAliveInterval, sender);
            } catch (Exception e) {
                Logger2.error(TAG, "setRepeatAlarm", e);
            }
        }
    }

    /**
     * Synchronized so that concurrent restart notifications and direct calls cannot interleave
     * scheduling and receiver registration.
     */
    public synchronized void start() {
        //设置重复闹钟并注册接收器
        scheduleRepeatAlarm();
        registerReceiver();
    }

    @Override
    public void onPackageRestart() {
        start();
    }

    private class EightHourReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger2.debug(TAG, "onReceive " + action);
            // The work moves off the broadcast thread. action is captured in a final local so the
            // Runnable can read it later.
            ThreadPools.runOnLongLinkThread(new Runnable() {
                @Override
                public void run() {
                    if ("com.vivo.pushservice.action.EIGHT_HOUR_REPEAT_ALARM".equals(action)) {
                        WakeLockManager.getInstance().acquire();
                        try {
                        // The receipt time is stored before the listeners run, so the next start
                        // schedules relative to this alarm even if a listener throws.
                        PreferenceUtils.getInstance().putLong("key_last_receive_eight_hour_alarm",
                                System.currentTimeMillis());
                        List<AlarmListener> alarmListeners = ListenerRegistry.getInstance().getAlarmCache().getItems();
                        if (!CollectionUtils.isEmpty(alarmListeners)) {
                            Logger2.debug(TAG, "onReceive eight hours listener is not empty!!!");
                            for (AlarmListener alarmListener : alarmListeners) {
                                alarmListener.onAlarm();
                            }
                        }
                        } finally {
                            // Releasing in finally keeps the wake lock from staying held when a
                            // listener throws.
                            WakeLockManager.getInstance().release();
                        }
                    }
                }
            });
        }
    }
}
