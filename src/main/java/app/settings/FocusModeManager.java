/*
 * Singleton tracking the system focus scene from two Global settings, zen_mode and
 * current_focus_mode. Its constructor, run on the first getInstance call, calls register, which
 * reads both once and attaches one observer to both URIs. Any change schedules updateFocusMode on
 * TimerManager's handler timer. updateFocusMode keeps focusMode and zenMode current and signals
 * SceneSignalManager when focus goes from on to off.
 */
package app.settings;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.crypto.GlobalSettings;
import app.timer.TimerManager;
import app.util2.Logger2;
import push.scene.SceneSignalManager;

/**
 * 专注场景管理类
 */
public class FocusModeManager {

    /**
     * 单例对象
     */
    private static class InstanceHolder {

        private final static FocusModeManager instance = new FocusModeManager();

    }

    public static FocusModeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * -1 means no focus scene; any value 0 or above is the current_focus_mode read while zen_mode
     * was above 0.
     */
    private int focusMode = -1;
    private int zenMode = 0;

    private FocusModeManager() {
        register();
    }


    /**
     * 更新专注场景
     */
    private void updateFocusMode() {
        int mCurrentFocusMode = -1;
        zenMode = GlobalSettings.getInstance().getGlobalInt("zen_mode", -1);
        // current_focus_mode is consulted only while zen_mode is above 0; otherwise focus counts
        // as off regardless of that key.
        if (zenMode > 0) {
            mCurrentFocusMode =
                    GlobalSettings.getInstance().getGlobalInt("current_focus_mode", -1);
        }

        // Example: with focusMode 3, setting zen_mode to 0 gives current -1, so focusModeOff is
        // true and the end scene is dispatched once. A further change with zen_mode still 0 sees
        // focusMode -1 and dispatches nothing.
        boolean focusModeOff = focusMode >= 0 && mCurrentFocusMode == -1;
        focusMode = mCurrentFocusMode;
        Logger2.info("FocusModeEventManager", "updateFocusMode currentFocusMode:",
                mCurrentFocusMode);
        if (focusModeOff) {
            SceneSignalManager.getInstance().dispatchScene108(1); // 专注场景结束
        }
    }


    /**
     * 获取当前专注场景
     *
     * @return 当前专注场景，未开启时为-1
     */
    public int getCurrentFocusMode() {
        return focusMode;
    }

    /**
     * zenMode
     *
     * @return zen_mode 设置值
     */
    public int getZenMode() {
        return zenMode;
    }

    public void register() {
        updateFocusMode();

        ContentResolver contentResolver =
                PushCoreController.getInstance().getContext().getContentResolver();
        Uri mZenModeUri = Settings.Global.getUriFor("zen_mode");
        Uri mFocusModeSettingUri = Settings.Global.getUriFor("current_focus_mode");
        FocusModeObserver focusModeObserver =
                new FocusModeObserver(new Handler(Looper.getMainLooper()));
        contentResolver.registerContentObserver(mZenModeUri, false, focusModeObserver);
        contentResolver.registerContentObserver(mFocusModeSettingUri, false, focusModeObserver);
    }

    /**
     * 当前是否开启专注场景
     *
     * @return 开启返回true
     */
    public boolean isFocusModeOn() {
        return focusMode > -1;
    }


    private class FocusModeObserver extends ContentObserver {

        public FocusModeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    updateFocusMode();
                }
            }, 0L);
        }
    }
}
