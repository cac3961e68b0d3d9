/*
 * Static helpers that sample device features such as memory and storage size, device age, free
 * space, screen state and audio settings; most return -1 when a value cannot be read. RAM and ROM
 * sizes are bucketed, then cached first in static fields and then in preferences, so the system
 * query runs only while no value has been stored. The device info string is cached in memory only.
 */
package app.behavior;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.receiver.ScreenStatusReceiver;

import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.PreferenceUtils;

public class DeviceFeatureCollector {

    /**
     * Null until a getCachedInfo call gets a non-null value; a null result is queried again on the
     * next call.
     */
    private static volatile String cachedInfo;

    /**
     * -1 means not yet loaded; any other value is returned without touching preferences.
     */
    private static volatile int ramConfig = -1;

    private static volatile int romConfig = -1;


    private static int computeRamConfig() {
        try {
            ActivityManager am = (ActivityManager) PushCoreController.getInstance().getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // Bytes to GiB, then rounded up to the next even number: 5.6 GiB steps 0, 2, 4, 6
                // and gives 6.
                float ram = mi.totalMem / 1024f / 1024f / 1024f;
                int temp = 0;
                while (temp < ram) {
                    temp += 2;
                }
                Logger2.info("DeviceFeatureCollector", "computeRamConfig:", temp);
                return temp;
            }
        } catch (Throwable t) {
            Logger2.exception("DeviceFeatureCollector", "computeRamConfig exception", t);
        }
        return -1;
    }

    private static int computeRomConfig() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(path);
            // Total external storage in decimal GB, rounded up to the next power of two: 118 GB
            // steps 1, 2, 4, ..., 64, 128 and gives 128; anything at or below 1 gives 1.
            float rom = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 1E9f;
            int temp = 1;
            while (temp < rom) {
                temp *= 2;
            }
            Logger2.info("DeviceFeatureCollector", "computeRomConfig:", temp);
            return temp;
        } catch (Throwable t) {
            Logger2.exception("DeviceFeatureCollector", "computeRomConfig exception", t);
        }
        return -1;
    }

    public static int getDeviceAge() {
        long activeTime = PushInterfaceManager.getInstance().getNewPhoneActiveTime();
        Logger2.info("DeviceFeatureCollector", "getDeviceAge: newPhoneActiveTime=", activeTime);
        if (activeTime <= 0) {
            return -1;
        }
        // Whole days since activation, truncated; a start time in the future yields a negative
        // count and is rejected below.
        long days = (System.currentTimeMillis() - activeTime) / (24 * 60 * 60 * 1000L);
        if (days < 0) {
            Logger2.warn("DeviceFeatureCollector", "getDeviceAge: invalid activeTime=", activeTime);
            return -1;
        }
        return (int) days;
    }

    public static int getFreeStorageMb() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long freeBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            // Free bytes on the data partition in decimal megabytes, truncated: 2,500,000,000
            // bytes gives 2500.
            return (int) (freeBytes / 1000000);
        } catch (Throwable t) {
            Logger2.exception("DeviceFeatureCollector", "getFreeStorage exception", t);
            return -1;
        }
    }

    public static int isScreenOn() {
        return ScreenStatusReceiver.getInstance().isScreenOn() ? 1 : 0;
    }

    public static int getNotificationVolumePercent() {
        try {
            AudioManager audioManager = (AudioManager) PushCoreController.getInstance().getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                if (maxVolume > 0) {
                    // Truncated percentage of the maximum: volume 5 of 7 gives 71. A maximum of 0
                    // falls through to -1.
                    return (int) (volume * 100.0 / maxVolume);
                }
            }
        } catch (Throwable t) {
            Logger2.exception("DeviceFeatureCollector", "getNotificationVolumePercent exception", t);
        }
        return -1;
    }

    public static String getCachedInfo() {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        cachedInfo = DeviceInfo.queryInfo();
        return cachedInfo;
    }

    public static int getRamConfig() {
        if (ramConfig != -1) {
            return ramConfig;
        }
        // Second tier: a value persisted by an earlier process lets the size be read without
        // querying the system.
        int cached = PreferenceUtils.getInstance().getInt("device_ram_config", -1);
        if (cached != -1) {
            ramConfig = cached;
            return ramConfig;
        }
        int computed = computeRamConfig();
        // A failed computation is neither cached nor stored, so the next call tries again.
        if (computed != -1) {
            ramConfig = computed;
            PreferenceUtils.getInstance().putInt("device_ram_config", computed);
        }
        return computed;
    }

    public static int getRingerMode() {
        try {
            AudioManager audioManager = (AudioManager) PushCoreController.getInstance().getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Returns the platform ringer mode constant unchanged.
                return audioManager.getRingerMode();
            }
        } catch (Throwable t) {
            Logger2.exception("DeviceFeatureCollector", "getRingerMode exception", t);
        }
        return -1;
    }

    public static int getRomConfig() {
        if (romConfig != -1) {
            return romConfig;
        }
        int cached = PreferenceUtils.getInstance().getInt("device_rom_config", -1);
        if (cached != -1) {
            romConfig = cached;
            return romConfig;
        }
        int computed = computeRomConfig();
        // Same three-tier lookup as getRamConfig, keyed by "device_rom_config".
        if (computed != -1) {
            romConfig = computed;
            PreferenceUtils.getInstance().putInt("device_rom_config", computed);
        }
        return computed;
    }

    public static int getScreenOnDuration() {
        if (!ScreenStatusReceiver.getInstance().isScreenOn()) {
            // While the screen is off the duration is 0, not -1; -1 is kept for a missing
            // screen-on time.
            return 0;
        }
        long screenOnTime = ScreenStatusReceiver.getInstance().getScreenOnTime();
        if (screenOnTime <= 0) {
            return -1;
        }
        // Milliseconds between SystemClock.elapsedRealtime and the recorded screen-on time,
        // narrowed to int.
        return (int) (SystemClock.elapsedRealtime() - screenOnTime);
    }
}
