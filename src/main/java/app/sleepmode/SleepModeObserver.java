/*
 * Watches the sleep-mode system setting and turns its changes into enter or exit events for the
 * listeners in ListenerRegistry's sleep-mode cache. onChange can fire without a real change. It
 * re-reads the setting on ThreadPools.runOnSingleThread and compares it with a cached flag, so
 * listeners are called only when the value actually flips.
 */
package app.sleepmode;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.List;

import app.push.ListenerRegistry;

import app.util2.ThreadPools;
import app.util2.CollectionUtils;
import app.util2.AppLogger;

/**
 * 睡眠模式的观察者
 */
public class SleepModeObserver extends ContentObserver {
    // 缓存 "是否为睡眠状态"
    private boolean inSleepMode = SleepModeManager.getInstance().isInSleepMode();

    /**
     * Handler to run in. You can pass null for the default, or {@link android.os.Looper#getMainLooper()} if
     * you would rather receive callbacks on the main thread.
     */
    public SleepModeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ThreadPools.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                boolean sleepMode = SleepModeManager.getInstance().isInSleepMode();
                if (sleepMode == inSleepMode) {
                    return;
                }
                // The cache is updated before the listeners are called. A second change that
                // arrives during notification is then compared with the new value.
                inSleepMode = sleepMode;
                if (sleepMode) {
                    AppLogger.debug("SleepModelObserver", "onSleepModeIn");
                    notifyEnter();
                } else {
                    AppLogger.debug("SleepModelObserver", "onSleepModeExit");
                    notifyExit();
                }
            }
        });
    }

    private void notifyExit() {
        // Listeners are fetched from the registry each time, so ones registered after this
        // observer was built are included; null entries are skipped.
        List<SleepModeListener> sleepModeListeners = ListenerRegistry.getInstance().getSleepModeCache().getItems();
        if (!CollectionUtils.isEmpty(sleepModeListeners)) {
            for (SleepModeListener listener : sleepModeListeners) {
                if (listener != null) {
                    listener.onSleepExit();
                }
            }
        }
    }

    private void notifyEnter() {
        List<SleepModeListener> sleepModeListeners = ListenerRegistry.getInstance().getSleepModeCache().getItems();
        if (!CollectionUtils.isEmpty(sleepModeListeners)) {
            for (SleepModeListener listener : sleepModeListeners) {
                if (listener != null) {
                    listener.onSleepEnter();
                }
            }
        }
    }
}
