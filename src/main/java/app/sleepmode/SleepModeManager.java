/*
 * Keeps the server informed of the device's sleep state. The Holder singleton is registered as a
 * SleepModeListener, and SleepModeObserver watches the "pem_in_sleepmode" system setting. On enter
 * or exit, syncDeviceState sends a device-state subscription over MQTT, but only if the server
 * config and the secure setting "night_earthquake_warning_enable" both allow it. On success, prefs
 * record the sleep state that was synced. On failure, one delayed retry is scheduled, and when it
 * runs it re-reads the setting and compares it with the last synced value. register must be called
 * before any callbacks arrive.
 */
package app.sleepmode;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MqttAction;

import app.device.DeviceInfoManager;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.timer.TimerManager;

import app.util2.AppLogger;
import app.util2.DateUtils2;

/**
 * 睡眠模式管理类
 */
public class SleepModeManager implements SleepModeListener {

    public static SleepModeManager getInstance() {
        return Holder.instance;
    }

    private Context context;
    /**
     * Holds the id of the pending retry timer, or -1. It lets scheduleRetry cancel the old task so
     * that at most one retry is queued.
     */
    private int retryTaskId = -1;

    private static class Holder {
        private static final SleepModeManager instance = new SleepModeManager();
    }

    public SleepModeManager() {
        // The context is captured once, so PushCoreController must already hold a context when
        // getInstance is first called.
        this.context = PushCoreController.getInstance().getContext();
    }

    /**
     * 同步设备状态
     */
    private void syncDeviceState(final boolean sleepState, final boolean isRetryTask) {
        if (!ServerConfigManagerImpl.getInstance(context).isNeedReportSleepMode()) {
            return;
        }
        if (!isNightEarthquakeWarningEnabled()) {
            AppLogger.debug("SleepModelImp", "nightEarthquakeWarning switch is close ");
            return;
        }
        int deviceState = DeviceInfoManager.getInstance().getDeviceState();
        // Sets the bit of value 8 and keeps the other bits; for example, a state of 5 is sent as
        // 13.
        deviceState |= 8;
        AppLogger.debug("SleepModelImp", "onSleepModeChange deviceState = " + deviceState + " isRetryTask:" + isRetryTask);
        SleepSyncSubscription request = new SleepSyncSubscription(deviceState);
        MqttAction.getInstance(PushCoreController.getInstance().getContext()).sendRaw(request, new SleepSyncListener(new Callback() {
            @Override
            public void onSyncSuccess() {
                AppLogger.debug("SleepModelImp", "onSleepModeChange onSyncSuccess");
                // Only successful syncs update the stored value, so it always reflects the last
                // state the server accepted.
                DependencyManager.getInstance().getPrefs().setSleepModeSyncServerSuccess(sleepState);
            }

            @Override
            public void onSyncFail(int errorCode) {
                AppLogger.debug("SleepModelImp", "onSleepModeChange onSyncFail code = " + errorCode);
                // A retry that fails does not schedule another one. This bounds each change to one
                // first attempt plus one retry.
                if (!isRetryTask) {
                    scheduleRetry(300000L);
                }
            }
        }));
    }

    interface Callback {
        void onSyncSuccess();

        void onSyncFail(int errorCode);
    }

    private void scheduleRetry(long delayTime) {
        boolean isConnected = MqttPushConnection.getInstance(context).isConnected();
        // Offline, no retry is queued, so the next chance to resync comes from retryOnLogin or a
        // later sleep change.
        if (!isConnected) {
            AppLogger.debug("SleepModelImp", "current is not on line , not need retry");
            return;
        }
        AppLogger.debug("SleepModelImp", "retrySync delay:" + delayTime);
        if (retryTaskId != -1) {
            TimerManager.getHandlerTimer().cancel(retryTaskId);
        }
        retryTaskId = TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                //重新计算
                boolean sleepState = isInSleepMode();
                //进行当前睡眠模式和上次同步数据比对
                if (sleepState != DependencyManager.getInstance().getPrefs().isSleepModeSyncServerSuccess()) {
                    syncDeviceState(sleepState, true);
                }
            }
        }, delayTime);
    }

    @Override
    public void onSleepEnter() {
        syncDeviceState(true, false);
    }

    @Override
    public void onSleepExit() {
        syncDeviceState(false, false);
    }

    public void register() {
        final Uri uri = Settings.System.getUriFor("pem_in_sleepmode");
        SleepModeObserver observer = new SleepModeObserver(new Handler(Looper.getMainLooper()));
        // The observer's callbacks run on the main looper, and the observer hands the work off to
        // a background task.
        context.getContentResolver().registerContentObserver(uri, false, observer);
        ListenerRegistry.getInstance().getSleepModeCache().register(this);
    }

    /**
     * 当前是否处于睡眠模式
     *
     * @return true : 处于睡眠状态; false: 不是睡眠状态.
     */
    public boolean isInSleepMode() {
        boolean isInSleepMode = false;
        int value = 0;
        try {
            value = Settings.System.getInt(context.getContentResolver(),
                    "pem_in_sleepmode", 0);
        } catch (Exception e) {
            AppLogger.error("SleepModelImp", "isInSleepMode error:", e);
        }
        // Any value other than 1, including the default 0 used when the setting is missing or
        // unreadable, counts as not sleeping.
        if (value == 1) {
            isInSleepMode = true;
        }
        return isInSleepMode;
    }

    /**
     * 是否开启“开启夜间地震预警通知”开关
     *
     * @return true : 已经开启; false: 未开启。
     */
    public boolean isNightEarthquakeWarningEnabled() {
        boolean isEnable = false;
        int value = 0;
        try {
            value = Settings.Secure.getInt(PushCoreController.getInstance().getContext().getContentResolver(),
                    "night_earthquake_warning_enable", 0);
        } catch (Exception e) {
            AppLogger.error("SleepModelImp", "isNightEarthquakeWarningEnable error:", e);
        }
        // Same rule as isInSleepMode, but read from Settings.Secure: only 1 means enabled.
        if (value == 1) {
            isEnable = true;
        }
        return isEnable;
    }

    public void retryOnLogin() {
        if (DateUtils2.shouldRetrySync()) {
            // The shorter delay (5000 against 300000 after a failed sync) schedules a retry soon
            // after login. The retry then sends only if the current state differs from the last
            // synced one.
            scheduleRetry(5000);
        }
    }
}
