/*
 * Keeps static maps of listeners for foreground activity, foreground service, process death,
 * process creation and process state events, and keeps one process-observer binder registered with
 * the activity manager while listeners are being added and used. Each add method stores the
 * listener with a level and a Handler, recomputes that map's minimum level, then registers the
 * binder under the class lock if it isn't registered yet. Each remove calls unregisterIfIdle,
 * which releases the binder only once every map is empty. Binder callbacks move onto the push
 * engine's single thread, walk the matching map under that map's lock, and post one call per
 * listener to the listener's Handler. On the standard-observer path a package name is looked up
 * only when the uid reaches the minimum level.
 */
package app.observer;

import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.PackageUtils;
import app.engine.CoreTaskScheduler;
import app.util2.Logger2;
import app.util2.ThreadPools;
import com.vivo.pushcommon.util.reflect.ActivityManagerDelegate;
import push.dialog.PushDialog;

/**
 * All listener state and the registration flag are static, so the singleton only adds the two stub
 * fields; every caller of getInstance shares the same maps.
 */
public class ProcessObserverManager {

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile ProcessObserverManager sInstance;

    /**
     * Shared switch read by registerStub. It starts true and is set false when the extended
     * registration returns false, after which every later registration goes straight to the
     * standard observer.
     */
    public static final AtomicBoolean mVivoStubEnabled = new AtomicBoolean(true);

    /**
     * Listeners are keyed by their own equals and hashCode, so adding the same listener again
     * updates its entry instead of adding a second one. Each map is guarded by synchronizing on
     * the map itself, both when listeners change and while events are dispatched.
     */
    private static final HashMap<ForegroundActivitiesListener, ListenerInfo> mActivityListeners = new HashMap<>();
    private static final HashMap<ForegroundServicesListener, ListenerInfo> mForegroundServiceListeners = new HashMap<>();
    private static final HashMap<ProcessDiedListener, ListenerInfo> mProcessDiedListeners = new HashMap<>();
    /**
     * These two maps store the Handler directly, with no level, so their events never trigger a
     * package lookup.
     */
    private static final HashMap<ProcessCreatedListener, Handler> mProcessCreatedListeners = new HashMap<>();
    private static final HashMap<ProcessStateListener, Handler> mProcessStateListeners = new HashMap<>();

    // Smallest uid level any listener asked for; -1 means no package lookup is needed
    private static final AtomicInteger mMinActivityLevel = new AtomicInteger(-1);
    private static final AtomicInteger mMinServiceLevel = new AtomicInteger(-1);
    /**
     * Recomputed by updateMinDiedLevel and read by the standard observer's death dispatch.
     */
    private static final AtomicInteger mMinDiedLevel = new AtomicInteger(-1);

    /**
     * Set true as soon as registerStub starts and false as soon as unregisterStub starts, whatever
     * the binder calls then do. It is tested and changed only while holding the class lock.
     */
    private static final AtomicBoolean mRegistered = new AtomicBoolean();

    /**
     * registerStub sets these. unregisterStub unregisters mVivoStub when it is non-null, otherwise
     * mProcessStub.
     */
    private VivoProcessObserverStub mVivoStub;
    private ProcessObserverStub mProcessStub;

    /**
     * Private so instances come only from getInstance.
     */
    private ProcessObserverManager() {
    }

    /**
     * Stores the smallest level other than -1 among the activity listeners, or -1 when none has
     * one. Example: levels {-1, 10000, 1000} give 1000, and {-1} gives -1. Both callers hold the
     * mActivityListeners lock, which the HashMap iteration needs.
     */
    private void updateMinActivityLevel() {
        Integer min = null;
        for (Map.Entry<ForegroundActivitiesListener, ListenerInfo> entry : mActivityListeners.entrySet()) {
            ListenerInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            int level = info.getLevel();
            if (level == -1) {
                continue;
            }
            // A null min means no real level has been seen yet, so a -1 entry can never become the
            // minimum.
            if (min == null) {
                min = level;
            } else if (level < min) {
                min = level;
            }
        }
        // An empty map, or one where every level is -1, leaves -1, which turns the package lookup
        // off.
        mMinActivityLevel.set(min != null ? min : -1);
    }

    /**
     * Same computation over mProcessDiedListeners. Its only caller, addProcessDiedListener, holds
     * that map's lock.
     */
    private void updateMinDiedLevel() {
        Integer min = null;
        for (Map.Entry<ProcessDiedListener, ListenerInfo> entry : mProcessDiedListeners.entrySet()) {
            ListenerInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            int level = info.getLevel();
            if (level == -1) {
                continue;
            }
            if (min == null) {
                min = level;
            } else if (level < min) {
                min = level;
            }
        }
        mMinDiedLevel.set(min != null ? min : -1);
    }

    /**
     * Returns at the first non-empty map, checking each one under its own lock. The binder is
     * unregistered only when all five maps are empty.
     */
    private void unregisterIfIdle() {
        // The emptiness checks also run under the class lock, so an add cannot register in between.
        synchronized (ProcessObserverManager.class) {
        synchronized (mActivityListeners) {
            if (mActivityListeners.size() > 0) {
                return;
            }
        }
        synchronized (mForegroundServiceListeners) {
            if (mForegroundServiceListeners.size() > 0) {
                return;
            }
        }
        synchronized (mProcessDiedListeners) {
            if (mProcessDiedListeners.size() > 0) {
                return;
            }
        }
        synchronized (mProcessCreatedListeners) {
            if (mProcessCreatedListeners.size() > 0) {
                return;
            }
        }
        synchronized (mProcessStateListeners) {
            if (mProcessStateListeners.size() > 0) {
                return;
            }
        }
        // The class lock is re-entrant, so this inner block just nests inside the outer one. The
        // flag check keeps a second unregister from running when the binder is already released.
        synchronized (ProcessObserverManager.class) {
            if (mRegistered.get()) {
                unregisterStub();
            }
        }
        }
    }

    /**
     * Double-checked locking: only the first callers take the class lock, and later calls return
     * the volatile field directly.
     */
    public static ProcessObserverManager getInstance() {
        if (sInstance == null) {
            synchronized (ProcessObserverManager.class) {
                if (sInstance == null) {
                    sInstance = new ProcessObserverManager();
                }
            }
        }
        return sInstance;
    }

    // Prefers the vivo observer and falls back to the standard process observer
    private void registerStub() {
        // The flag is set before the attempt, so a registration that throws still counts as
        // registered. The add methods will not retry it until unregisterStub has run.
        mRegistered.set(true);
        try {
            // A fresh extended stub is built on each registration while the switch is on.
            if (mVivoStubEnabled.get()) {
                mVivoStub = new VivoProcessObserverStub();
            }
            if (mVivoStub != null) {
                // A true result leaves the extended observer in place and skips the standard one.
                // A false result falls through to the standard observer.
                if (ActivityManagerDelegate.getInstance().registerVivoProcessObserver(mVivoStub, 15)) {
                    return;
                }
            }
            // Clearing the switch and the field means unregisterStub will choose the standard stub
            // for this registration.
            mVivoStubEnabled.set(false);
            mVivoStub = null;
            mProcessStub = new ProcessObserverStub();
            // Exceptions from either registration are caught and dropped without logging, and
            // mRegistered stays true.
            ActivityManagerDelegate.getInstance().registerProcessObserver(mProcessStub);
        } catch (Exception e) {
        }
    }

    /**
     * The stub fields are not cleared here. registerStub replaces them on the next registration.
     */
    private void unregisterStub() {
        mRegistered.set(false);
        try {
            if (mVivoStub != null) {
                ActivityManagerDelegate.getInstance().unregisterVivoProcessObserver(mVivoStub);
            } else if (mProcessStub != null) {
                ActivityManagerDelegate.getInstance().unregisterProcessObserver(mProcessStub);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds or updates an activity listener. A new entry recomputes the minimum only when its level
     * is not -1, because -1 is ignored by the minimum. An existing entry always gets the new
     * Handler, and its minimum is recomputed only if its level changed. The binder is then
     * registered if needed.
     */
    public void addActivityListener(ForegroundActivitiesListener target, int level, Handler handler) {
        if (target == null && level < -1) {
            return;
        }
        // Adds, removes and dispatch all lock this map, so a dispatch in progress never sees a
        // half-made change.
        synchronized (mActivityListeners) {
            ListenerInfo info = mActivityListeners.get(target);
            if (info == null) {
                info = new ListenerInfo();
                info.setLevel(level);
                // With no Handler given, callbacks run on CoreTaskScheduler's handler.
                info.setHandler(handler != null ? handler : CoreTaskScheduler.getHandler());
                mActivityListeners.put(target, info);
                if (level != -1) {
                    updateMinActivityLevel();
                }
            } else {
                Logger2.d("ProcessObserver", "change activities listener params");
                // A change in either direction needs a full rescan. Example: with levels 1000 and
                // 5000, changing 1000 to 6000 raises the minimum to 5000, which a simple
                // comparison against the old minimum would miss.
                if (info.getLevel() != level) {
                    info.setLevel(level);
                    updateMinActivityLevel();
                }
                info.setHandler(handler != null ? handler : CoreTaskScheduler.getHandler());
                mActivityListeners.put(target, info);
            }
        }
        // Taken after the map lock is released, so these two locks are never held together here.
        // unregisterIfIdle nests them, class lock first.
        synchronized (ProcessObserverManager.class) {
            if (!mRegistered.get()) {
                registerStub();
            }
        }
    }

    /**
     * Mutable record of one listener's level and Handler. Its fields are read and written only
     * inside blocks synchronized on the map that holds it.
     */
    private static class ListenerInfo {

        private int mLevel;
        private Handler mHandler;

        public Handler getHandler() {
            return mHandler;
        }

        public int getLevel() {
            return mLevel;
        }

        public void setHandler(Handler handler) {
            mHandler = handler;
        }

        public void setLevel(int level) {
            mLevel = level;
        }
    }

    /**
     * Same add-or-update steps as addActivityListener, applied to death listeners and
     * mMinDiedLevel. It shares the same default Handler and the same registration step.
     */
    public void addProcessDiedListener(ProcessDiedListener target, int level, Handler handler) {
        if (target == null && level < -1) {
            return;
        }
        // The same map lock is held by the death dispatch in both stubs, so this update waits for
        // any dispatch in progress.
        synchronized (mProcessDiedListeners) {
            ListenerInfo info = mProcessDiedListeners.get(target);
            if (info == null) {
                info = new ListenerInfo();
                info.setLevel(level);
                info.setHandler(handler != null ? handler : CoreTaskScheduler.getHandler());
                mProcessDiedListeners.put(target, info);
                if (level != -1) {
                    updateMinDiedLevel();
                }
            } else {
                Logger2.d("ProcessObserver", "change processDied listener params");
                if (info.getLevel() != level) {
                    info.setLevel(level);
                    updateMinDiedLevel();
                }
                info.setHandler(handler != null ? handler : CoreTaskScheduler.getHandler());
                mProcessDiedListeners.put(target, info);
            }
        }
        // Taken only after the map lock is released, which keeps the class-lock-then-map-lock
        // order that unregisterIfIdle uses.
        synchronized (ProcessObserverManager.class) {
            if (!mRegistered.get()) {
                registerStub();
            }
        }
    }

    /**
     * Removes the listener if present and keeps the minimum in step. unregisterIfIdle runs even
     * when nothing was removed, and it unregisters only if every map is empty.
     */
    public void removeActivityListener(ForegroundActivitiesListener target) {
        if (target == null) {
            return;
        }
        synchronized (mActivityListeners) {
            if (mActivityListeners.containsKey(target)) {
                mActivityListeners.remove(target);
                if (mActivityListeners.size() > 0) {
                    updateMinActivityLevel();
                } else {
                    // An empty map has no levels, so -1 is set directly instead of rescanning.
                    mMinActivityLevel.set(-1);
                }
            }
        }

        // Called after the map lock is released. unregisterIfIdle takes the class lock first and
        // then each map lock, so holding a map lock here would reverse that order.
        unregisterIfIdle();
    }

    /**
     * Callback for the extended observer. Its events already carry process and package names, and
     * for activities the component too, so it forwards them unchanged with no lookup and no level
     * check.
     */
    private static class VivoProcessObserverStub extends IVivoProcessObserver.Stub {

        @Override
        public void onForegroundActivitiesChanged(final int pid, final int uid, final boolean foreground, final String processName, final String packageName, final ComponentName activityComponent) {
            // The push dialog is dismissed on every foreground change, directly on the binder
            // thread. This happens before any dispatch and even when no activity listeners exist.
            PushDialog.getInstance().dismissDialog();
            // The listener walk runs on the push engine's single thread, not the binder thread.
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    // The map lock is held only while calls are queued. The listener calls run
                    // later on each Handler, outside the lock, so a slow listener doesn't block
                    // adds or removes.
                    synchronized (mActivityListeners) {
                        try {
                            if (mActivityListeners.size() > 0) {
                                for (Map.Entry<ForegroundActivitiesListener, ListenerInfo> entry :
                                        mActivityListeners.entrySet()) {
                                    ListenerInfo info = entry.getValue();
                                    if (info == null) {
                                        continue;
                                    }
                                    Handler handler = info.getHandler();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ForegroundActivitiesListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    // The try keeps an exception thrown by one listener from
                                    // reaching its Handler's looper. Such exceptions are dropped
                                    // without logging, while failures in the loop itself are
                                    // logged below.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onForegroundActivitiesChanged(pid, uid,
                                                        foreground, processName,
                                                        packageName, activityComponent);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String processName, String packageName) {
            // Forwards service changes to mForegroundServiceListeners the same way, without
            // dismissing the dialog.
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mForegroundServiceListeners) {
                        try {
                            if (mForegroundServiceListeners.size() > 0) {
                                for (Map.Entry<ForegroundServicesListener, ListenerInfo> entry :
                                        mForegroundServiceListeners.entrySet()) {
                                    ListenerInfo info = entry.getValue();
                                    if (info == null) {
                                        continue;
                                    }
                                    Handler handler = info.getHandler();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ForegroundServicesListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onForegroundServicesChanged(pid, uid,
                                                        serviceTypes, processName,
                                                        packageName);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }

        @Override
        public void onProcessCreated(final int pid, final int uid, final String processName, final String packageName) {
            // Creation events go to mProcessCreatedListeners, whose values are the Handlers
            // themselves.
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mProcessCreatedListeners) {
                        try {
                            if (mProcessCreatedListeners.size() > 0) {
                                for (Map.Entry<ProcessCreatedListener, Handler> entry :
                                        mProcessCreatedListeners.entrySet()) {
                                    Handler handler = entry.getValue();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ProcessCreatedListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onProcessCreated(pid, uid, processName,
                                                        packageName);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }

        @Override
        public void onProcessDied(final int pid, final int uid, final String processName, final String packageName) {
            // Death events are forwarded with the names as received. The stored levels are not
            // read on this path.
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mProcessDiedListeners) {
                        try {
                            if (mProcessDiedListeners.size() > 0) {
                                for (Map.Entry<ProcessDiedListener, ListenerInfo> entry :
                                        mProcessDiedListeners.entrySet()) {
                                    ListenerInfo info = entry.getValue();
                                    if (info == null) {
                                        continue;
                                    }
                                    Handler handler = info.getHandler();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ProcessDiedListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onProcessDied(pid, uid, processName,
                                                        packageName);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Standard observer, used when the extended one is switched off or refuses registration. Its
     * callbacks carry only pid and uid, so activity, service and death dispatch resolve a package
     * name through PackageUtils once per event, not once per listener.
     */
    private static class ProcessObserverStub extends IProcessObserver.Stub {

        /**
         * Required by the platform interface; process starts are not delivered to listeners.
         */
        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

        @Override
        public void onForegroundActivitiesChanged(final int pid, final int uid, final boolean foreground) {
            // Same dismissal as in the extended stub, again before the switch to the engine
            // thread.
            PushDialog.getInstance().dismissDialog();
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mActivityListeners) {
                        try {
                            if (mActivityListeners.size() > 0) {
                                // Stays null unless some listener set a level and the uid is at
                                // least the smallest one. Example: levels {-1, 10000} give a
                                // minimum of 10000, so uid 1000 gets null while uid 10123 is
                                // looked up.
                                String packageName = null;
                                int minLevel = mMinActivityLevel.get();
                                if (minLevel != -1) {
                                    if (uid >= minLevel) {
                                        packageName = PackageUtils.getPackageName(uid, pid);
                                    }
                                }
                                for (Map.Entry<ForegroundActivitiesListener, ListenerInfo> entry :
                                        mActivityListeners.entrySet()) {
                                    ListenerInfo info = entry.getValue();
                                    if (info == null) {
                                        continue;
                                    }
                                    Handler handler = info.getHandler();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ForegroundActivitiesListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    // packageName is assigned twice, so it is not effectively
                                    // final. This final copy is what the posted Runnable captures.
                                    final String finalPackageName = packageName;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The looked-up name goes into the listener's
                                            // processName parameter. packageName and
                                            // activityComponent are passed as null.
                                            try {
                                                key.onForegroundActivitiesChanged(pid, uid,
                                                        foreground, finalPackageName,
                                                        null, null);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }

        /**
         * Gates the lookup with mMinServiceLevel. The name goes in the processName slot and
         * packageName is passed as null.
         */
        @Override
        public void onForegroundServicesChanged(final int pid, final int uid, final int serviceTypes) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mForegroundServiceListeners) {
                        try {
                            if (mForegroundServiceListeners.size() > 0) {
                                String packageName = null;
                                int minLevel = mMinServiceLevel.get();
                                if (minLevel != -1) {
                                    if (uid >= minLevel) {
                                        packageName = PackageUtils.getPackageName(uid, pid);
                                    }
                                }
                                for (Map.Entry<ForegroundServicesListener, ListenerInfo> entry :
                                        mForegroundServiceListeners.entrySet()) {
                                    ListenerInfo info = entry.getValue();
                                    if (info == null) {
                                        continue;
                                    }
                                    Handler handler = info.getHandler();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ForegroundServicesListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    final String finalPackageName = packageName;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onForegroundServicesChanged(pid, uid,
                                                        serviceTypes, finalPackageName, null);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }

        /**
         * Gates the lookup with mMinDiedLevel. The name goes in the processName slot and
         * packageName is passed as null.
         */
        @Override
        public void onProcessDied(final int pid, final int uid) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mProcessDiedListeners) {
                        try {
                            if (mProcessDiedListeners.size() > 0) {
                                String packageName = null;
                                int minLevel = mMinDiedLevel.get();
                                if (minLevel != -1) {
                                    if (uid >= minLevel) {
                                        packageName = PackageUtils.getPackageName(uid, pid);
                                    }
                                }
                                for (Map.Entry<ProcessDiedListener, ListenerInfo> entry :
                                        mProcessDiedListeners.entrySet()) {
                                    ListenerInfo info = entry.getValue();
                                    if (info == null) {
                                        continue;
                                    }
                                    Handler handler = info.getHandler();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ProcessDiedListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    final String finalPackageName = packageName;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onProcessDied(pid, uid,
                                                        finalPackageName,
                                                        null);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }

        /**
         * Forwards state changes to mProcessStateListeners, whose values are the Handlers, with no
         * package lookup.
         */
        public void onProcessStateChanged(final int pid, final int uid, final int state) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mProcessStateListeners) {
                        try {
                            if (mProcessStateListeners.size() > 0) {
                                for (Map.Entry<ProcessStateListener, Handler> entry :
                                        mProcessStateListeners.entrySet()) {
                                    Handler handler = entry.getValue();
                                    if (handler == null) {
                                        continue;
                                    }
                                    ProcessStateListener key = entry.getKey();
                                    if (key == null) {
                                        continue;
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                key.onProcessStateChanged(pid, uid, state);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("ProcessObserver", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called on the Handler given when the listener was added, or on CoreTaskScheduler's handler
     * by default. From the standard observer, processName holds the looked-up name or null, and
     * packageName and activityComponent are null.
     */
    public interface ForegroundActivitiesListener {

        void onForegroundActivitiesChanged(int pid, int uid, boolean foreground, String processName, String packageName, ComponentName activityComponent);
    }

    /**
     * From the standard observer, processName holds the looked-up name or null, and packageName is
     * null.
     */
    public interface ForegroundServicesListener {

        void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String processName, String packageName);
    }

    /**
     * From the standard observer, processName is the looked-up name, or null when no listener set
     * a level or the uid is below the minimum; packageName is null.
     */
    public interface ProcessDiedListener {

        void onProcessDied(int pid, int uid, String processName, String packageName);
    }

    /**
     * Called only from the extended observer, because the standard stub's onProcessStarted does
     * nothing.
     */
    public interface ProcessCreatedListener {

        void onProcessCreated(int pid, int uid, String processName, String packageName);
    }

    /**
     * Called only from the standard observer's onProcessStateChanged.
     */
    public interface ProcessStateListener {

        void onProcessStateChanged(int pid, int uid, int state);
    }
}
