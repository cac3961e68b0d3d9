/*
 * Singleton holding the current power save type, read from the Secure setting power_save_type with
 * a fallback to the same key through SystemSettingUtils. Its constructor, run on the first
 * getInstance call, calls register. register reads once and attaches one observer to both the
 * Secure and System URIs, and any change schedules updatePowerSaveType on TimerManager's handler
 * timer.
 */
package app.settings;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.crypto.SecureSettings;
import app.crypto.SystemSettingUtils;
import app.timer.TimerManager;

/**
 * 省电模式
 */

public class PowerSaveManager {

    /**
     * 静态内对象
     */
    private static class InstanceHolder {

        private final static PowerSaveManager instance = new PowerSaveManager();

    }

    public static PowerSaveManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 省电模式
     */
    private int powerSaveType = -1;

    private PowerSaveManager() {
        register();
    }

    /**
     * 更新省电状态
     */
    private void updatePowerSaveType() {
        int value =
                SecureSettings.getInstance().getInt("power_save_type", -1);
        // -1 doubles as "not set". Example: a Secure value of 2 gives 2 without consulting the
        // other source. A missing Secure value, or an actual -1, falls back, and if that is also
        // missing the result stays -1.
        if (value != -1) {
            powerSaveType = value;
        } else {
            powerSaveType =
                    SystemSettingUtils.getIntSettingFromContext("power_save_type", -1);
        }
    }

    /**
     * Returns -1 when neither source has a value.
     */
    public int getPowerSaveType() {
        return powerSaveType;
    }

    /**
     * 注册监听数据监听器和更新省电方式
     */
    public void register() {
        // Reading before registering gives a value even if neither setting changes later.
        updatePowerSaveType();
        ContentResolver contentResolver =
                PushCoreController.getInstance().getContext().getContentResolver();
        Uri secureUri = Settings.Secure.getUriFor("power_save_type");
        Uri systemUri = Settings.System.getUriFor("power_save_type");
        PowerSaveObserver powerSaveObserver =
                new PowerSaveObserver(new Handler(Looper.getMainLooper()));

        contentResolver.registerContentObserver(
                secureUri, false,
                powerSaveObserver);
        contentResolver.registerContentObserver(
                systemUri, false,
                powerSaveObserver);
    }

    private class PowerSaveObserver extends ContentObserver {

        public PowerSaveObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    updatePowerSaveType();
                }
            }, 0L);

        }
    }

}
