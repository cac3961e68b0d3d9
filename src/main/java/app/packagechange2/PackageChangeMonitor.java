/*
 * Watches package add, remove, replace and data-clear broadcasts for the calling user and for user
 * id 999, and relays them to registered listeners. Two receivers post each non-null broadcast to
 * CoreTaskScheduler's handler. There it is filtered, tagged with an int userId extra, and routed
 * either to package-change dispatch or to hidden-change dispatch. During dispatch, a listener that
 * is an AppInfoManager sits in its own static slot and is called inline. Every other listener is
 * posted to the Handler stored with it. The first add of any listener registers both receivers,
 * and removals unregister them once no listener of either kind remains.
 */
package app.packagechange2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;
import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.crypto.PushCorePackageUtils;
import app.config.AppUtils;
import app.config.PushContext;
import app.engine.CoreTaskScheduler;
import app.info.AppInfoManager;
import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;

public class PackageChangeMonitor {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed monitor.
     */
    private static volatile PackageChangeMonitor instance;
    /**
     * Single slot for an AppInfoManager package listener, called inline by the dispatch task
     * rather than through a Handler; a later AppInfoManager add overwrites it.
     */
    private static volatile PackageChangeListener packageListener;
    /**
     * Single slot for an AppInfoManager hidden-change listener, with the same inline-call and
     * overwrite rules as packageListener.
     */
    private static volatile HiddenChangeListener hiddenListener;
    private final Context context;
    private final BroadcastReceiver userReceiver;
    private final BroadcastReceiver cloneReceiver;
    /**
     * Non-AppInfoManager package listeners, each mapped to the Handler it is called on; the map
     * object is also the lock for itself and packageListener.
     */
    private static final HashMap<PackageChangeListener, Handler> packageHandlers;
    /**
     * Non-AppInfoManager hidden-change listeners with their Handlers; the map object is also the
     * lock for itself and hiddenListener.
     */
    private static final HashMap<HiddenChangeListener, Handler> hiddenHandlers;
    /**
     * Set before registration is attempted, not after it succeeds, so a registration that threw is
     * not retried by later add calls until an unregister clears the flag.
     */
    private static final AtomicBoolean registered;

    private PackageChangeMonitor() {
        // The application context keeps the receiver registrations apart from the lifetime of
        // whichever component first asks for the instance.
        this.context = PushContext.getContext().getApplicationContext();
        this.userReceiver = new UserPackageChangeReceiver();
        this.cloneReceiver = new CloneAppChangeReceiver();
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check under the
     * class lock stops two threads from both constructing the monitor.
     */
    public static PackageChangeMonitor getInstance() {
        if (instance == null) {
            synchronized (PackageChangeMonitor.class) {
                if (instance == null) {
                    instance = new PackageChangeMonitor();
                }
            }
        }
        return instance;
    }

    static {
        packageHandlers = new HashMap<>();
        hiddenHandlers = new HashMap<>();
        registered = new AtomicBoolean();
    }

    /**
     * Returns true when the state from the per-user query is -1 or 1; any other value makes the
     * package count as unavailable. For a user other than 999, a -1 is retried with the query that
     * takes no user id. Example: for user 0, the per-user query gives -1 and the fallback gives 0,
     * so the result is false and the caller reports a hidden change.
     */
    private static boolean isPackageAvailable(String packageName, int userId) {
        int hiddenAppState = PackageManagerDelegate.getInstance().getVHiddenApplicationAsUser(packageName, userId);
        if (hiddenAppState == -1 && userId != 999) {
            hiddenAppState = PackageManagerDelegate.getInstance().getVHiddenApplication(packageName);
        }
        return hiddenAppState == -1 || hiddenAppState == 1;
    }

    /**
     * The receivers pass hidden true for a non-archival removal whose package is reported
     * unavailable, and false for an add whose vhAction extra is the string "true".
     */
    private static void dispatchHiddenChange(Intent intent, boolean hidden) {
        if (intent == null) {
            return;
        }
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                // The map lock is held through the inline call and the loop, so add and remove
                // wait for both; a slow AppInfoManager listener therefore delays them.
                synchronized (PackageChangeMonitor.hiddenHandlers) {
                    if (PackageChangeMonitor.hiddenListener != null) {
                        try {
                            // An exception from the inline listener is logged and does not keep
                            // the Handler listeners from being notified.
                            PackageChangeMonitor.hiddenListener.onHiddenChange(intent, hidden);
                        } catch (Exception e) {
                            Logger2.logError("PackageChangeReceiver", "Error occurred", e);
                        }
                    }
                    for (Map.Entry<HiddenChangeListener, Handler> entry : PackageChangeMonitor.hiddenHandlers.entrySet()) {
                        final Handler handler = entry.getValue();
                        if (handler != null) {
                            final HiddenChangeListener listener = entry.getKey();
                            if (listener != null) {
                                // Each listener gets its own posted task, so one that throws
                                // (silently swallowed below) does not affect the others. The
                                // posted calls can run after this loop has released the lock.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onHiddenChange(intent, hidden);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same shape as dispatchHiddenChange, except that an exception from the inline listener is
     * swallowed without logging, and exceptions from posted listeners are logged.
     */
    private static void dispatchPackageChange(Intent intent) {
        if (intent == null) {
            return;
        }
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                synchronized (PackageChangeMonitor.packageHandlers) {
                    if (PackageChangeMonitor.packageListener != null) {
                        try {
                            PackageChangeMonitor.packageListener.onPackageChange(intent);
                        } catch (Exception e) {
                        }
                    }
                    for (Map.Entry<PackageChangeListener, Handler> entry : PackageChangeMonitor.packageHandlers.entrySet()) {
                        final Handler handler = entry.getValue();
                        if (handler != null) {
                            final PackageChangeListener listener = entry.getKey();
                            if (listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onPackageChange(intent);
                                        } catch (Exception e) {
                                            Logger2.logError("PackageChangeReceiver", "Error occurred", e);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * One filter serves both receivers: the first is registered for the calling user, the second
     * through registerReceiverAsUser for user 999, both delivering on PushContext's handler. Each
     * registration has its own try, so if one throws the other is still attempted.
     */
    private void registerReceivers() {
        registered.set(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        // Package broadcasts carry the package name as a package: URI, and a filter without this
        // data scheme would match none of them.
        filter.addDataScheme("package");
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 a flags argument is passed; its value is read through ReflectUtils
                // from Context's RECEIVER_NOT_EXPORTED field, with 4 as the extra argument.
                int RECEIVER_EXPORTED = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", 4).intValue();
                this.context.registerReceiver(this.userReceiver, filter, null, PushContext.getHandler(), RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(this.userReceiver, filter, null, PushContext.getHandler());
            }
        } catch (Exception e) {
            Logger2.logException("PackageChangeReceiver", e);
        }
        try {
            ContextDelegate.getInstance().registerReceiverAsUser(this.context, this.cloneReceiver, 999, filter, null, PushContext.getHandler());
        } catch (Exception e2) {
            Logger2.logException("PackageChangeReceiver", e2);
        }
    }

    /**
     * Clears the flag first, then unregisters each receiver in its own try. Errors, such as one
     * for a receiver that never got registered, are ignored, so a partial registration can still
     * be torn down.
     */
    private void unregisterReceivers() {
        registered.set(false);
        try {
            BroadcastReceiver broadcastReceiver = this.userReceiver;
            if (broadcastReceiver != null) {
                this.context.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
        try {
            BroadcastReceiver broadcastReceiver2 = this.cloneReceiver;
            if (broadcastReceiver2 != null) {
                this.context.unregisterReceiver(broadcastReceiver2);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * An AppInfoManager replaces the hidden slot. Any other listener is stored once with its
     * Handler: a repeat add keeps the first Handler, and a null Handler becomes
     * CoreTaskScheduler's handler.
     */
    public void addHiddenChangeListener(HiddenChangeListener listener, Handler handler) {
        if (listener == null) {
            return;
        }
        synchronized (hiddenHandlers) {
            if (listener instanceof AppInfoManager) {
                hiddenListener = listener;
            } else if (!hiddenHandlers.containsKey(listener)) {
                if (handler == null) {
                    handler = CoreTaskScheduler.getHandler();
                }
                hiddenHandlers.put(listener, handler);
            }
        }
        // Registration runs under the class lock, the same lock unregisterIfIdle holds, so an add
        // and an idle check cannot interleave halfway.
        synchronized (PackageChangeMonitor.class) {
            if (!registered.get() && this.userReceiver != null && this.cloneReceiver != null) {
                registerReceivers();
            }
        }
    }

    /**
     * Same rules as addHiddenChangeListener, applied to package listeners; an add of either kind
     * registers both receivers if they are not registered.
     */
    public void addPackageChangeListener(PackageChangeListener listener, Handler handler) {
        if (listener == null) {
            return;
        }
        synchronized (packageHandlers) {
            if (listener instanceof AppInfoManager) {
                packageListener = listener;
            } else if (!packageHandlers.containsKey(listener)) {
                if (handler == null) {
                    handler = CoreTaskScheduler.getHandler();
                }
                packageHandlers.put(listener, handler);
            }
        }
        synchronized (PackageChangeMonitor.class) {
            if (!registered.get() && this.userReceiver != null && this.cloneReceiver != null) {
                registerReceivers();
            }
        }
    }

    /**
     * Removing any AppInfoManager clears the slot, whichever instance fills it; for other
     * listeners, removing one that was never added does nothing.
     */
    public void removeHiddenChangeListener(HiddenChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (hiddenHandlers) {
            if (listener instanceof AppInfoManager) {
                hiddenListener = null;
            } else if (hiddenHandlers.size() > 0) {
                hiddenHandlers.remove(listener);
            }
        }
        // Receivers stay registered while either kind of listener remains.
        unregisterIfIdle();
    }

    public void removePackageChangeListener(PackageChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (packageHandlers) {
            if (listener instanceof AppInfoManager) {
                packageListener = null;
            } else if (packageHandlers.size() > 0) {
                packageHandlers.remove(listener);
            }
        }
        unregisterIfIdle();
    }

    /**
     * Handles broadcasts for the calling user, so every dispatched intent is tagged with
     * AppUtils.getMyUserId().
     */
    private static class UserPackageChangeReceiver extends BroadcastReceiver {
        private UserPackageChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            // onReceive returns at once; the filtering and dispatch below run later on
            // CoreTaskScheduler's handler.
            CoreTaskScheduler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // REPLACING and DATA_REMOVED choose the route below, ARCHIVAL matters only for
                    // removals, and the unarchive flag is only logged.
                    boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                    boolean isArchived = intent.getBooleanExtra("android.intent.extra.ARCHIVAL", false);
                    boolean isUnArchived = intent.getBooleanExtra("vivo.unarchive", false);
                    boolean dataRemoved = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", false);
                    Logger2.logInfo("PackageChangeReceiver", StringUtils.concat("UserPackageChangeReceiver replacing: ", replacing, " dataRemoved: ", dataRemoved, " isArchived: ", isArchived, " isUnArchived: ", isUnArchived));
                    // Packages that PushCorePackageUtils excludes are dropped before any dispatch.
                    if (intent.getData() != null) {
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (PushCorePackageUtils.isExcludedPackage(packageName)) {
                            Logger2.d("PackageChangeReceiver", "onReceive, skip shared library package: " + packageName);
                            return;
                        }
                    }
                    String action = intent.getAction();
                    // This is false only for PACKAGE_REPLACED without (replacing and not
                    // dataRemoved), and such an intent reaches no dispatch. Example: REPLACED with
                    // replacing true and dataRemoved false passes, skips both branches below and
                    // reaches dispatchPackageChange. REPLACED with replacing false does nothing.
                    boolean shouldSkipReplace = !"android.intent.action.PACKAGE_REPLACED".equals(action) || (replacing && !dataRemoved);
                    if (shouldSkipReplace) {
                        // An add with replacing set is ignored, since the update is reported by
                        // its REPLACED broadcast instead.
                        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                            if (replacing) {
                                return;
                            }
                            if ("true".equals(intent.getStringExtra("vhAction"))) {
                                intent.putExtra("userId", AppUtils.getMyUserId());
                                PackageChangeMonitor.dispatchHiddenChange(intent, false);
                                return;
                            }
                        }
                        // A non-archival removal with replacing set is ignored. Without
                        // dataRemoved, only an unavailable package produces a dispatch: a hidden
                        // change with hidden true. Example: REMOVED, replacing false, dataRemoved
                        // false, state 0 gives a hidden change; state 1 gives nothing.
                        if ("android.intent.action.PACKAGE_REMOVED".equals(action) && !isArchived) {
                            if (replacing) {
                                return;
                            }
                            if (!dataRemoved) {
                                if (!PackageChangeMonitor.isPackageAvailable(intent.getData().getSchemeSpecificPart(), AppUtils.getMyUserId())) {
                                    intent.putExtra("userId", AppUtils.getMyUserId());
                                    PackageChangeMonitor.dispatchHiddenChange(intent, true);
                                    return;
                                }
                                return;
                            }
                        }
                        // Reached by a plain add, a removal with data removed, an archival
                        // removal, a data clear and a qualifying replace. The userId extra is
                        // written into the received Intent object itself before listeners get it.
                        intent.putExtra("userId", AppUtils.getMyUserId());
                        PackageChangeMonitor.dispatchPackageChange(intent);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Same filtering and routing as UserPackageChangeReceiver, but every dispatched intent is
     * tagged with user id 999 and the availability check queries that user.
     */
    private static class CloneAppChangeReceiver extends BroadcastReceiver {
        private CloneAppChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            CoreTaskScheduler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                    boolean isArchived = intent.getBooleanExtra("android.intent.extra.ARCHIVAL", false);
                    boolean isUnArchived = intent.getBooleanExtra("vivo.unarchive", false);
                    boolean dataRemoved = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", false);
                    Logger2.logInfo("PackageChangeReceiver", StringUtils.concat("CloneAppChangeReceiver replacing: ", replacing, " dataRemoved: ", dataRemoved, " isArchived: ", isArchived, " isUnArchived: ", isUnArchived));
                    if (intent.getData() != null) {
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (PushCorePackageUtils.isExcludedPackage(packageName)) {
                            Logger2.d("PackageChangeReceiver", "onReceive, skip shared library package: " + packageName);
                            return;
                        }
                    }
                    String action = intent.getAction();
                    boolean shouldSkipReplace = !"android.intent.action.PACKAGE_REPLACED".equals(action) || (replacing && !dataRemoved);
                    if (shouldSkipReplace) {
                        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                            if (replacing) {
                                return;
                            }
                            if ("true".equals(intent.getStringExtra("vhAction"))) {
                                intent.putExtra("userId", 999);
                                PackageChangeMonitor.dispatchHiddenChange(intent, false);
                                return;
                            }
                        }
                        if ("android.intent.action.PACKAGE_REMOVED".equals(action) && !isArchived) {
                            if (replacing) {
                                return;
                            }
                            if (!dataRemoved) {
                                // For user 999, isPackageAvailable makes only the per-user query,
                                // without the fallback.
                                if (!PackageChangeMonitor.isPackageAvailable(intent.getData().getSchemeSpecificPart(), 999)) {
                                    intent.putExtra("userId", 999);
                                    PackageChangeMonitor.dispatchHiddenChange(intent, true);
                                    return;
                                }
                                return;
                            }
                        }
                        intent.putExtra("userId", 999);
                        PackageChangeMonitor.dispatchPackageChange(intent);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Gets the broadcast Intent with its int userId extra, either on its stored Handler or inline
     * when it fills the AppInfoManager slot.
     */
    public interface PackageChangeListener {
        void onPackageChange(Intent intent);
    }

    /**
     * The Intent carries the userId extra; hidden is true for an unavailable removed package and
     * false for a vhAction add.
     */
    public interface HiddenChangeListener {
        void onHiddenChange(Intent intent, boolean hidden);
    }

    /**
     * Both collections are checked, each under its own lock, inside the class lock that guards
     * registering, so a listener added meanwhile registers the receivers again after this.
     */
    private void unregisterIfIdle() {
        // Returns early while a slot is filled or a map has an entry, for either listener kind.
        synchronized (PackageChangeMonitor.class) {
            synchronized (packageHandlers) {
                if (packageListener != null || packageHandlers.size() > 0) {
                    return;
                }
            }
            synchronized (hiddenHandlers) {
                if (hiddenListener != null || hiddenHandlers.size() > 0) {
                    return;
                }
            }
            // The flag check avoids a second unregister after the receivers were already removed.
            if (registered.get()) {
                unregisterReceivers();
            }
        }
    }
}
