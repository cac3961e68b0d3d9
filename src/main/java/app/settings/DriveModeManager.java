/*
 * Singleton that tracks whether the system setting drive_mode_enabled is on and signals
 * SceneSignalManager when it turns off. Nothing is read until register is called. register reads
 * the setting once and then watches its URI, and each change re-runs updateDriveMode through
 * ThreadPools.executeAsync.
 */
package app.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;
import app.util2.ThreadPools;
import push.scene.SceneSignalManager;

/**
 * AUTO场景管理类
 */

public class DriveModeManager {

    /**
     * Guard for register: it stays true until the first call flips it, so the observer is added at
     * most once.
     */
    private boolean enabled = true;
    private boolean inDriveMode = false;

    private DriveModeManager() {

    }

    private static class InstanceHolder {

        private static final DriveModeManager instance = new DriveModeManager();

    }

    public static DriveModeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 更新驾驶模式
     *
     * @param context 上下文对象
     */
    private void updateDriveMode(Context context) {
        String driveMode =
            Settings.System.getString(context.getContentResolver(), "drive_mode_enabled");
        // Only the string "1" means on; a missing setting (null) or any other value means off.
        boolean isDriveMode = driveMode != null && driveMode.equals("1");
        Logger2.verbose("DriveModeEventManager", "updateDriveMode, mCurrentIsInDriveMode:", inDriveMode,
            " isDriveMode:", isDriveMode);
        // Dispatch happens only on an on-to-off transition, where the previous value is true and
        // the new one false. Turning on, or re-reading the same state, dispatches nothing. The
        // first read in register cannot dispatch because inDriveMode starts false.
        boolean driveExited = inDriveMode && !isDriveMode;
        inDriveMode = isDriveMode;
        if (driveExited) {
            SceneSignalManager.getInstance().dispatchScene108(2); // 驾驶状态结束
        }
    }

    public void register() {
        if (enabled) {
            enabled = false;
            Context context = PushCoreController.getInstance().getContext();
            updateDriveMode(context);
            context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("drive_mode_enabled")
                , false
                , new DriveModeObserver(new Handler(Looper.getMainLooper()), context));
        }
    }

    /**
     * Stays false until register has run once.
     */
    public boolean isInDriveMode() {
        return inDriveMode;
    }

    private class DriveModeObserver extends ContentObserver {

        private final Context context;

        public DriveModeObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    updateDriveMode(context);
                }
            });
        }
    }

}
