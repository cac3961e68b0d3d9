/*
 * Singleton that mirrors the system setting systemui_upslide_merged_supported into a boolean.
 * Building the instance on the first getInstance call reads the setting once and then registers an
 * observer on its URI. Each change notification re-reads the setting through
 * ThreadPools.executeAsync, so isMerged reflects the last read.
 */
package app.settings;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;
import app.util2.ThreadPools;

/**
 * 控制中心合并管理类
 */
public class ControlCenterMergeManager {

    public static ControlCenterMergeManager getInstance() {
        return ControlCenterMergeManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        /**
         * Created lazily by the holder-class idiom. The JVM initializes InstanceHolder on the
         * first getInstance call, and class initialization guarantees this runs once.
         */
        private static final ControlCenterMergeManager instance = new ControlCenterMergeManager();

    }

    private boolean merged = false;

    private ControlCenterMergeManager() {
        registerObserver();
    }

    /**
     * 注册观察者
     */
    private void registerObserver() {
        // Reading before registering makes isMerged right even if the setting never changes
        // afterwards.
        updateMergedStatus();
        PushCoreController.getInstance().getContext()
            .getContentResolver().registerContentObserver(
                Settings.System.getUriFor("systemui_upslide_merged_supported")
                , false,
                new MergeSettingObserver(new Handler(Looper.getMainLooper())));
    }

    /**
     * 更新当前是否合并
     */
    private void updateMergedStatus() {
        String value = Settings.System.getString(PushCoreController.getInstance().getContext()
            .getContentResolver(), "systemui_upslide_merged_supported");
        // Only the exact string "true" counts; null (setting absent), "1" or "TRUE" all give
        // false.
        this.merged = "true".equals(value);
        Logger2.info("ControlCenterMergeEventManager", "updateControlCenterMergeStatus: ", this.merged);
    }

    public boolean isMerged() {
        return merged;
    }

    /**
     * 合并设置观察者
     */
    private class MergeSettingObserver extends ContentObserver {

        public MergeSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    updateMergedStatus();
                }
            });
        }
    }

}
