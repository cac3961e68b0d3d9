/*
 * Watches the secure setting user_setup_complete through a singleton ContentObserver and passes
 * each change on to registered listeners. The observer is registered with the content resolver
 * when the first listener is added and unregistered when the last is removed, both inside the
 * listeners map lock. On each change the current value is read once through DeviceUtils on the
 * push engine's single thread, and that value is posted to each listener's Handler.
 */
package app.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.DeviceUtils;
import app.config.PushContext;
import app.engine.CoreTaskScheduler;
import app.util2.Logger2;
import app.util2.ThreadPools;

public class UserSetupCompleteObserver extends ContentObserver {

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile UserSetupCompleteObserver sInstance;

    /**
     * Maps each listener to its Handler. This map's lock guards every change, registration,
     * unregistration and dispatch.
     */
    private static final HashMap<UserSetupListener, Handler> mListeners = new HashMap<>();
    private static final AtomicBoolean mRegistered = new AtomicBoolean();

    /**
     * Taken from PushContext when the singleton is first built. The application context is kept,
     * not a shorter-lived one.
     */
    private final Context mContext = PushContext.getContext().getApplicationContext();

    private UserSetupCompleteObserver() {
        // onChange is delivered on CoreTaskScheduler's handler, and the dispatch then moves again
        // to the engine thread.
        super(CoreTaskScheduler.getHandler());
    }

    public static UserSetupCompleteObserver getInstance() {
        if (sInstance == null) {
            synchronized (UserSetupCompleteObserver.class) {
                if (sInstance == null) {
                    sInstance = new UserSetupCompleteObserver();
                }
            }
        }
        return sInstance;
    }

    private void registerObserver() {
        mRegistered.set(true);
        try {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Settings.Secure.getUriFor("user_setup_complete"), false, this);
        } catch (Exception e) {
            Logger2.logException("UserSetupCompleteObserver", e);
        }
    }

    private void unregisterObserver() {
        mRegistered.set(false);
        try {
            mContext.getContentResolver().unregisterContentObserver(this);
        } catch (Exception e) {
            Logger2.logException("UserSetupCompleteObserver", e);
        }
    }

    /**
     * A listener already present keeps its first Handler, so a second add with another Handler
     * changes nothing. Registering under the map lock means it can't overlap removeListener's
     * unregister.
     */
    public void addListener(UserSetupListener target, Handler handler) {
        if (target == null) {
            return;
        }
        synchronized (mListeners) {
            if (!mListeners.containsKey(target)) {
                mListeners.put(target, handler != null ? handler : CoreTaskScheduler.getHandler());
            }
            if (!mRegistered.get()) {
                registerObserver();
            }
        }
    }

    /**
     * Unregisters only when this removal leaves the map empty. Removing an absent listener from a
     * non-empty map, or removing from an empty map, leaves registration as it is.
     */
    public void removeListener(UserSetupListener target) {
        if (target == null) {
            return;
        }
        synchronized (mListeners) {
            if (mListeners.size() > 0) {
                mListeners.remove(target);
                if (mListeners.size() <= 0) {
                    if (mRegistered.get()) {
                        unregisterObserver();
                    }
                }
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    if (mListeners.size() > 0) {
                        // Read once per change, so every listener posted in this pass gets the
                        // same value.
                        final boolean setupComplete = DeviceUtils.isUserSetupComplete();
                        for (Map.Entry<UserSetupListener, Handler> entry :
                                mListeners.entrySet()) {
                            Handler h = entry.getValue();
                            if (h == null) {
                                continue;
                            }
                            final UserSetupListener key = entry.getKey();
                            if (key == null) {
                                continue;
                            }
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Exceptions from a listener are dropped so they don't reach
                                    // the Handler's looper.
                                    try {
                                        key.onSetupCompleteChanged(setupComplete);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public interface UserSetupListener {

        void onSetupCompleteChanged(boolean setupComplete);
    }
}
