/*
 * Static helpers for reading two Secure settings about hidden and private app notifications.
 * isPrivateAppNotifyEnabled caches its answer in cached. The observer added by register clears
 * that cache whenever xspace_priapp_noti_show_support changes, so the next call reads again.
 * isHideNotifySwitchOpen reads its setting fresh on every call.
 */
package app.settings;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.timer.TimerManager;
import app.util2.Logger2;

/**
 * 隐藏通知
 */

public class HideSystemSettings {

    /**
     * Guards the check and the clear of cached between callers and the observer task.
     */
    private final static Object lock = new Object();

    /**
     * null means not read yet or invalidated; otherwise it holds the last value read.
     */
    private static Boolean cached;

    private static boolean firstRegister = true;

    /**
     * 主系统是否打开私密应用通知
     *
     * @return 打开返回true
     */
    public static boolean isPrivateAppNotifyEnabled() {
        synchronized (lock) {
            Boolean cachedValue = cached;
            if (cachedValue != null) {
                return cachedValue;
            }
        }
        // Example: a setting of 1 is cached and returns true. If the read throws, false is
        // returned but cached stays null, so the next call tries again.
        boolean result = false;
        try {
            int id = Settings.Secure.getInt(PushCoreController.getInstance().getContext()
                    .getContentResolver(), "xspace_priapp_noti_show_support",
                    0);
            result = id == 1;
            cached = result;
            Logger2.debug("HideSystemSetting",
                    "checkPrivateAppSupportReceiveMsgInMainSystem:" + cached);
        } catch (Exception e) {
            Logger2.error("HideSystemSetting", "checkPrivateAppSupportReceiveMsgInMainSystem error:",
                    e);
        }
        return result;
    }

    /**
     * 主系统隐藏通知开关是否开启
     *
     * @return 主系统隐藏通知开关返回true，关闭返回false
     */
    public static boolean isHideNotifySwitchOpen() {
        int id = 0;
        try {
            id = Settings.Secure.getInt(PushCoreController.getInstance().getContext()
                    .getContentResolver(), "xspace_noti_switch_enable",
                    0);
            // Only value 1 means open; a missing setting reads as the default 0, and an exception
            // also yields false.
            return id == 1;
        } catch (Exception e) {
            Logger2.error("HideSystemSetting", "isHideNotifySwitchIsOpen error:", e);
        }
        return false;
    }

    public static void register() {
        if (firstRegister) {
            Logger2.debug("HideSystemSetting", "register");
            PushCoreController.getInstance().getContext().getContentResolver()
                    .registerContentObserver(
                            Settings.Secure.getUriFor("xspace_priapp_noti_show_support"),
                            false, new XSpaceObserver(new Handler(Looper.getMainLooper())));
            // Set after registering, so only the first call adds an observer and later calls do
            // nothing.
            firstRegister = false;
        }
    }


    private static class XSpaceObserver extends ContentObserver {

        public XSpaceObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Clearing instead of re-reading keeps the query lazy: the new value is
                        // fetched on the next isPrivateAppNotifyEnabled call.
                        cached = null;
                    }
                    Logger2.debug("HideSystemSetting", "xspaceSettings onChange");

                }
            }, 0L);
        }
    }

}
