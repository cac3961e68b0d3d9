/*
 * Singleton that mirrors the setting in_multi_window into a boolean and prompts
 * SceneMultipleManager after each read. The constructor, run on the first getInstance call, calls
 * register, which reads once and watches the Settings.System URI. Each change is logged and
 * schedules updateMultiWindow on TimerManager's handler timer.
 */
package app.settings;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.crypto.SystemSettingUtils;
import app.timer.TimerManager;
import app.util2.Logger2;
import push.scene2.SceneMultipleManager;

/**
 * 多窗口管理类
 */

public class MultiWindowManager {

    private static class InstanceHolder {

        private final static MultiWindowManager instance = new MultiWindowManager();
    }
    public static MultiWindowManager getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * True only when the last read returned exactly 1; -1 (the default passed in) or any other
     * value means false.
     */
    private boolean multiWindow = false;
    private MultiWindowManager() {
        register();
    }

    /**
     * 更新多窗口
     */
    private void updateMultiWindow() {
        int isMultiWindow = SystemSettingUtils.getIntSettingFromContext("in_multi_window", -1);
        multiWindow = (isMultiWindow == 1);
        Logger2.info("MultiWindowEventManager", "updateIsMultiWindow :  ", " isMultiWindow= ", isMultiWindow, " ; mCurIsMultiWindow = ", multiWindow);
        // Called on every update, including the first read in register and changes that leave the
        // value the same, so it is not limited to transitions.
        SceneMultipleManager.getInstance().handleSceneType11();
    }

    /**
     * Public and unguarded, and the constructor already runs it once; each call reads again and
     * adds a further observer.
     */
    public void register() {
        updateMultiWindow();
        ContentResolver contentResolver = PushCoreController.getInstance().getContext().getContentResolver();
        Uri mUiModeSettingUri = Settings.System.getUriFor("in_multi_window");
        contentResolver.registerContentObserver(mUiModeSettingUri, false, new MultiWindowObserver(new Handler(Looper.getMainLooper())));
    }

    /**
     * 返回当前是否是多窗口场景
     *
     * @return 返回true,则表示当前处于多窗口场景
     */
    public boolean isMultiWindow() {
        return multiWindow;
    }

    private class MultiWindowObserver extends ContentObserver {

        public MultiWindowObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.info("MultiWindowEventManager", "MultiWindowObserver onChange ", " ; onChange = ", selfChange);
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    updateMultiWindow();
                }
            }, 0L);
        }
    }

}
