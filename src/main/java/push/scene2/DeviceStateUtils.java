/*
 * Static helpers that read device state for scene checks: battery level and charging, Bluetooth,
 * lock screen, screen power and network type. Each device reader catches its own exceptions and
 * falls back to a fixed default. Most of them also return a default at once for a null context, so
 * callers get a value instead of an exception.
 */
package push.scene2;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.util2.NetUtils;
import app.util2.AppLogger;

/**
 * 时景辅助类
 */
public class DeviceStateUtils {

    private static final String TAG_LOG = "SceneMultipleUtils";

    /**
     * 获取手机电量
     */
    public static int getBatteryLevel(Context context) {
        // A null context reads as 0 percent.
        if (context == null) {
            return 0;
        }
        int batterySize = 0;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = null;
            // Registering a null receiver only returns the current sticky battery intent. From API
            // 26 the overload that takes an export flag is used.
            if (Build.VERSION.SDK_INT >= 26) {
                batteryStatus = context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
            } else {
                batteryStatus = context.registerReceiver(null, filter);
            }
            if (batteryStatus == null) {
                AppLogger.error("SceneMultipleUtils", "getCurrentBatterySize: intent == null");
                return batterySize;
            }
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);//当前电量
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//总电量
            AppLogger.detail(TAG_LOG, "getCurrentBatterySize level:: " + level + "//scale::" + scale);
            // Scales the reading to a percentage: level 45 of scale 50 gives 90. A missing level
            // gives -1. A scale of 0 throws ArithmeticException, which the catch turns into the
            // initial 0.
            batterySize = 100 * level / scale;
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getBatteryLevel getIsBatterySize::" + e);
        }
        return batterySize;
    }

    /**
     * 获取今天23点的时间戳
     */
    public static long getTodayEndMillis() {
        // Starts from now in the default time zone and moves to 23:00:00 today. Milliseconds are
        // not reset, so the result keeps the current millisecond of the second.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 是否在充电或电量高于10%
     */
    public static boolean isCharging(Context context) {
        // Starts as true, so a missing battery intent or an exception also returns true; only a
        // null context returns false.
        boolean isCharging = true;
        if (context == null) {
            return false;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = null;
            if (Build.VERSION.SDK_INT >= 26) {
                batteryStatus = context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
            } else {
                batteryStatus = context.registerReceiver(null, filter);
            }
            if (batteryStatus == null) {
                return isCharging;
            }
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);//获取充电状态 status 字段
            if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
                isCharging = true;
            } else {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);//当前电量
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//总电量

                int batterySize = 100 * level / scale;
                // Level 11 of 100 gives 11 and true, while level 10 gives false. A missing level
                // gives -1 and false.
                isCharging = batterySize > 10 ? true : false;
            }
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getBatteryLevel Exception::" + e);
        }
        return isCharging;
    }

    /**
     * 蓝牙是否开启
     */
    public static boolean isBluetoothOn() {
        boolean open = false;
        try {
            // getDefaultAdapter returns null on a device without Bluetooth hardware; the resulting
            // NullPointerException is caught and reported as false.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                open = true;
            }
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getBluetoothOpen Exception::" + e);
        }
        return open;
    }

    /**
     * Always false, whatever context is passed.
     */
    public static boolean isNotSupported(Context context) {
        return false;
    }

    /**
     * 是否锁屏中
     */
    public static boolean isKeyguardLocked2(Context context) {
        if (context == null) {
            return false;
        }
        boolean isLock = false;
        try {
            // A missing service or any exception reports the screen as unlocked.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            isLock = keyguardManager.isKeyguardLocked();
            AppLogger.debug(TAG_LOG, "getScreenOpen = " + isLock);
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getScreenOpen Exception::" + e);
        }
        return isLock;
    }

    /**
     * 是否亮屏中
     */
    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        boolean isScreenOn = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Same fallback as the lock check: any exception reports the screen as off.
            isScreenOn = powerManager.isScreenOn();
            AppLogger.debug(TAG_LOG, "ScreenOn = " + isScreenOn);
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getIsScreenOn Exception::" + e);
        }
        return isScreenOn;
    }

    /**
     * 获取网络类型名称
     */
    public static String getNetworkTypeName(Context context) {
        // A null context, or an exception before the lookup finishes, gives wifi; an unlisted code
        // gives unknown.
        String networkName = "wifi";
        if (context == null) {
            return networkName;
        }
        try {
            int typeCode = NetUtils.getConnectionKind(context);
            // Codes from NetUtils.getConnectionKind map as 2 to 2G, 3 to 3G, 4 to 4G, 5 to wifi
            // and 6 to 5G.
            if (typeCode == 6) {
                networkName = "5G";
            } else if (typeCode == 4) {
                networkName = "4G";
            } else if (typeCode == 3) {
                networkName = "3G";
            } else if (typeCode == 2) {
                networkName = "2G";
            } else if (typeCode == 5) {
                networkName = "wifi";
            } else {
                networkName = "unknown";
            }
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getLocationOpen Exception::" + e);
        }
        AppLogger.detail(TAG_LOG, "getNetWorkTypeName: " + networkName);
        return networkName;
    }


    /**
     * 获取网络类型等级
     */
    public static int getNetworkLevel(Context context) {
        // Level 1 is wifi, 2 is mobile and 3 is no network. A null context, an exception or any
        // other type code gives 1.
        int networkLevel = 1;
        if (context == null) {
            return networkLevel;
        }
        try {
            int typeCode = NetUtils.getNetworkTypeCode(context);
            if (typeCode == NetUtils.TYPE_NONE) {
                networkLevel = 3;
            } else if (typeCode == NetUtils.TYPE_WIFI) {
                networkLevel = 1;
            } else if (typeCode == NetUtils.TYPE_MOBILE) {
                networkLevel = 2;
            }
        } catch (Exception e) {
            AppLogger.error(TAG_LOG, "getLocationOpen Exception::" + e);
        }
        return networkLevel;
    }

}
