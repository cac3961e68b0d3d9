/*
 * Singleton that holds whether the user experience improvement plan is on. On domestic builds
 * (DeviceInfo.overseas false) the answer is fixed at true and no observer is registered. On
 * overseas builds the constructor queries the settings, and refresh registers one observer on the
 * plan keys and the provisioning flags once. Each change then re-runs queryUeipOpen on
 * TimerManager's handler timer and stores the result only if it differs. Until the device has
 * finished setup, and whenever a read throws, the plan is reported as open.
 */
package app.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.timer.TimerManager;
import app.util2.DeviceInfo;
import app.util2.Logger2;

/**
 * 用户体验改进计划（User Experience Improvement Plan）管理类
 * <p>
 * 功能:
 * 1. 监听UEIP设置变化
 * <p>
 * 设置项:
 * 1. user_experience_improve_plan_secure_status (Secure)
 * 2. user_experience_improve_plan (Secure or System)
 */

public class UeipManager {

    /**
     * 构造函数：初始化UEIP状态
     */
    private UeipManager() {
        // 国内包直接设为true
        boolean overseas = DeviceInfo.overseas;
        Logger2.info("UEIPEventManager", "UEIPEventManager init, IS_OVERSEAS = ", overseas);
        Context context = PushCoreController.getInstance().getContext();

        // 仅海外包查询实际设置
        if (overseas) {
            // Instance fields declared below still start at their defaults (setupComplete false)
            // before this body runs, so the first query checks the provisioning settings.
            this.ueipOpen = queryUeipOpen(context);
        } else {
            this.ueipOpen = true;
        }

        Logger2.info("UEIPEventManager", "UEIP initial state = ", this.ueipOpen);
    }

    private static class InstanceHolder {

        private static final UeipManager instance = new UeipManager();

    }

    public static UeipManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 全局属性：是否开启UEIP（实时变量）
     */
    private volatile boolean ueipOpen;
    /**
     * Latches to true once setup is seen as complete and is never reset, so later checks skip the
     * settings reads.
     */
    private volatile boolean setupComplete;

    /**
     * Observer是否第一次注册
     */
    private boolean firstRegister = true;

    /**
     * 检查设备是否已完成开机向导 (Setup Wizard)
     * <p>
     * 检查顺序：
     * 1. 如果已知已完成，直接返回 true
     * 2. 优先检查 user_setup_complete
     * 3. fallback 到 device_provisioned
     *
     * @param context Context对象
     * @return true表示设备已完成开机向导，false表示仍在开机向导中
     */
    private boolean isDeviceProvisioned(Context context) {
        if (this.setupComplete) {
            return true;
        }

        try {
            // 优先检查 user_setup_complete
            int uscValue = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0);
            Logger2.info("UEIPEventManager", "user_setup_complete value = ", uscValue);
            if (uscValue == 1) {
                setupComplete = true;
                return true;
            }

            // fallback: 检查 device_provisioned
            int deviceProvisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned");
            Logger2.info("UEIPEventManager", "device_provisioned fallback value = ", deviceProvisioned);
            // The two-argument Global.getInt throws SettingNotFoundException when
            // device_provisioned is absent. The catch then returns the current setupComplete,
            // which is false at this point.
            setupComplete = deviceProvisioned == 1;
        } catch (Settings.SettingNotFoundException e) {
            Logger2.error("UEIPEventManager", "device_provisioned setting not found", e);
        }
        return setupComplete;
    }

    /**
     * 查询UEIP开关状态，设备未完成开机向导或查询异常时视为开启
     *
     * @param context Context对象
     * @return 当前UEIP状态
     */
    private boolean queryUeipOpen(Context context) {
        // Returning true here is what keeps ueipOpen true on an overseas device that is still in
        // setup.
        if (!isDeviceProvisioned(context)) {
            Logger2.debug("UEIPEventManager", "Device not provisioned, UEIP default to open");
            return true;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            int secureStatus =
                    Settings.Secure.getInt(cr, "user_experience_improve_plan_secure_status", 0);
            boolean isOpen;
            // Example: secure_status 1 with the Secure plan key 0 gives false. secure_status 0 (or
            // missing) with the System plan key missing uses the default 1, so the result is true.
            if (secureStatus == 1) {
                // secure_status 为1时读取 Secure 设置
                isOpen = Settings.Secure.getInt(cr, "user_experience_improve_plan", 1) == 1;
            } else {
                // 否则读取 System 设置
                isOpen = Settings.System.getInt(cr, "user_experience_improve_plan", 1) == 1;
            }

            return isOpen;
        } catch (Exception e) {
            Logger2.error("UEIPEventManager", "queryUEIPOpen exception, default to open", e);
            // Any failure reading the keys is treated like an unset plan, that is, open.
            return true;
        }
    }

    private void registerUeipObserver() {
        // Overseas builds register once, guarded by firstRegister; domestic builds only clear the
        // flag, since their value never changes.
        if (DeviceInfo.overseas) {
            if (firstRegister) {
                Logger2.debug("UEIPEventManager", "register UEIP ContentObserver");
                firstRegister = false;
                Context context = PushCoreController.getInstance().getContext();
                ContentResolver cr = context.getContentResolver();
                UeipObserver observer =
                        new UeipObserver(new Handler(Looper.getMainLooper()), context);

                // One observer covers the selector, the Secure and System plan keys and both
                // provisioning flags, so finishing setup also triggers a new query.
                cr.registerContentObserver(
                        Settings.Secure.getUriFor("user_experience_improve_plan_secure_status")
                        , false, observer);
                // Secure settings
                cr.registerContentObserver(
                        Settings.Secure.getUriFor("user_experience_improve_plan")
                        , false, observer);
                // System settings
                cr.registerContentObserver(
                        Settings.System.getUriFor("user_experience_improve_plan")
                        , false, observer);
                // SUW (Setup Wizard) 完成标志
                cr.registerContentObserver(
                        Settings.Secure.getUriFor("user_setup_complete")
                        , false, observer);
                // 设备配置完成标志，兜底检测
                cr.registerContentObserver(
                        Settings.Global.getUriFor("device_provisioned")
                        , false, observer);
            }
        } else {
            Logger2.debug("UEIPEventManager", "domestic device, skip UEIP observer register");
            firstRegister = false;
        }
    }

    /**
     * The only public entry to observer registration; on a domestic build it just logs.
     */
    public void refresh() {
        registerUeipObserver();
    }

    private class UeipObserver extends ContentObserver {

        private final Context context;

        public UeipObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    // Re-queries every source rather than only the changed URI, since one observer
                    // serves all five keys.
                    boolean newValue = queryUeipOpen(context);
                    Logger2.info("UEIPEventManager", "UEIP onChange, new value = ", newValue);
                    boolean currentOpen = ueipOpen;

                    // 如果状态没变，不处理，并打印提示
                    if (currentOpen == newValue) {
                        Logger2.debug("UEIPEventManager", "UEIP state unchanged, skip notification");
                        return;
                    }

                    ueipOpen = newValue;
                }
            }, 0L);

        }
    }

    /**
     * 当前是否开启UEIP
     *
     * @return true表示开启，false表示关闭
     */
    public boolean isUeipOpen() {

        // Read without locking; because ueipOpen is volatile, callers on other threads see the
        // observer's latest write.
        return ueipOpen;
    }


}
