/*
 * Lazily created singleton that reaches the system activity manager service through reflection and
 * registers or unregisters process observers on it. The constructor resolves the IActivityManager
 * interface and the service object once, choosing the lookup by SDK level. Each register and
 * unregister method needs that service to be non-null and otherwise only logs a warning. Each of
 * them also looks up its reflective Method on first use and caches it in a field. The boolean
 * methods log failures and return false instead of throwing, and registerVivoObserverOrFallback
 * switches to the standard observer when the vendor observer cannot be registered.
 */
package com.vivo.pushcommon.util.reflect;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.router2.AppModuleRouter;
import app.util2.Logger2;

public class ActivityManagerDelegate {
    /**
     * Set to true only after registerVivoObserverOrFallback's vendor registration returns, and set
     * to false on its fallback path. It stays unchanged when the service is null.
     */
    boolean vivoObserverRegistered = false;
    private ActivityManager activityManager;
    private Class<?> activityManagerClass;
    private Object activityManagerService;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile ActivityManagerDelegate instance;
    private Method registerProcessObserverMethod;
    private Method registerVivoProcessObserverMethod;
    private Method unregisterProcessObserverMethod;
    private Method unregisterVivoProcessObserverMethod;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static ActivityManagerDelegate getInstance() {
        if (instance == null) {
            synchronized (ActivityManagerDelegate.class) {
                if (instance == null) {
                    instance = new ActivityManagerDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * If any lookup throws, the exception is logged and the remaining fields stay null. A null
     * activityManagerService then turns every later register or unregister call into a logged
     * no-op.
     */
    private ActivityManagerDelegate() {
        try {
            this.activityManagerClass = ReflectUtils.classForName("android.app.IActivityManager");
            this.activityManager = (ActivityManager) AppModuleRouter.getInstance().getBaseContext().getSystemService("activity");
            // From API 26 the service comes from ActivityManager.getService. Below that it comes
            // from the static ActivityManagerNative.getDefault.
            if (Build.VERSION.SDK_INT >= 26) {
                this.activityManagerService = ReflectUtils.invokeMethodByName(this.activityManager, "getService", null);
            } else {
                this.activityManagerService = ReflectUtils.invokeStaticMethodTyped(Class.forName("android.app.ActivityManagerNative"), null, "getDefault", null);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            Logger2.logException("ActivityManagerDelegate", e);
        }
    }

    /**
     * Returns null if the constructor failed before this field was assigned.
     */
    public ActivityManager getActivityManager() {
        return this.activityManager;
    }

    /**
     * Returns true only when the reflective invoke completed. It returns false when the service is
     * null or the method lookup or call fails. An exception thrown by the service itself arrives
     * wrapped in InvocationTargetException and is logged.
     */
    public boolean registerProcessObserver(IProcessObserver observer) {
        boolean result = false;
        try {
            if (this.activityManagerService != null) {
                // The first call looks up the Method and later calls reuse the cached one.
                if (this.registerProcessObserverMethod == null) {
                    this.registerProcessObserverMethod = this.activityManagerClass.getMethod("registerProcessObserver", IProcessObserver.class);
                    this.registerProcessObserverMethod.setAccessible(true);
                }
                this.registerProcessObserverMethod.invoke(this.activityManagerService, observer);
                return true;
            }
            Logger2.warn("ActivityManagerDelegate", "registerProcessObserver failed!!! ActivityManagerService is null!!!");
            return false;
        } catch (NoSuchMethodException e) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e);
            return result;
        } catch (InvocationTargetException e2) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e2);
            return result;
        } catch (IllegalAccessException e3) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e3);
            return result;
        }
    }

    /**
     * Tries the vendor observer first, passing the fixed int 13. Any exception, including
     * NoSuchMethodException on a platform without the vendor method, sends control to
     * registerProcessObserver with defaultObserver, and that call's result is ignored. When the
     * service is null, only a warning is logged and no fallback happens.
     */
    public void registerVivoObserverOrFallback(IVivoProcessObserver observer, IProcessObserver defaultObserver) {
        try {
            if (this.activityManagerService != null) {
                if (this.registerVivoProcessObserverMethod == null) {
                    this.registerVivoProcessObserverMethod = this.activityManagerClass.getMethod("registerVivoProcessObserver", IVivoProcessObserver.class, Integer.TYPE);
                    this.registerVivoProcessObserverMethod.setAccessible(true);
                }
                // Shares the cached Method with registerVivoProcessObserver, so whichever method
                // runs first pays for the lookup.
                this.registerVivoProcessObserverMethod.invoke(this.activityManagerService, observer, 13);
                Logger2.info("ActivityManagerDelegate", " register vivoProcessObserver ");
                // Reached only if invoke returned without throwing.
                this.vivoObserverRegistered = true;
                return;
            }
            Logger2.warn("ActivityManagerDelegate", "registerVivoProcessObserver but fails for ActivityManagerService is null");
        } catch (Exception e) {
            // Fall back to the standard process observer when the vivo one is unavailable
            Logger2.error("ActivityManagerDelegate", "register vivoProcessObserver failed", e);
            registerProcessObserver(defaultObserver);
            // Stays false even when the fallback registration itself also failed.
            this.vivoObserverRegistered = false;
        }
    }

    /**
     * Unlike registerVivoObserverOrFallback, this takes a caller-chosen int instead of 13 and has
     * no fallback. It reports success as a boolean.
     */
    public boolean registerVivoProcessObserver(IVivoProcessObserver observer, int visibility) {
        boolean result = false;
        try {
            if (this.activityManagerService != null) {
                if (this.registerVivoProcessObserverMethod == null) {
                    this.registerVivoProcessObserverMethod = this.activityManagerClass.getMethod("registerVivoProcessObserver", IVivoProcessObserver.class, Integer.TYPE);
                    this.registerVivoProcessObserverMethod.setAccessible(true);
                }
                this.registerVivoProcessObserverMethod.invoke(this.activityManagerService, observer, Integer.valueOf(visibility));
                return true;
            }
            Logger2.warn("ActivityManagerDelegate", "registerVivoProcessObserver failed!!! ActivityManagerService is null!!!");
            return false;
        } catch (NoSuchMethodException e) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e);
            return result;
        } catch (InvocationTargetException e2) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e2);
            return result;
        } catch (IllegalAccessException e3) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e3);
            return result;
        }
    }

    /**
     * Mirrors registerProcessObserver: true after a completed invoke, false on a null service or
     * any reflective failure.
     */
    public boolean unregisterProcessObserver(IProcessObserver observer) {
        boolean result = false;
        try {
            if (this.activityManagerService != null) {
                if (this.unregisterProcessObserverMethod == null) {
                    this.unregisterProcessObserverMethod = this.activityManagerClass.getMethod("unregisterProcessObserver", IProcessObserver.class);
                    this.unregisterProcessObserverMethod.setAccessible(true);
                }
                this.unregisterProcessObserverMethod.invoke(this.activityManagerService, observer);
                return true;
            }
            Logger2.warn("ActivityManagerDelegate", "unregisterProcessObserver failed!!! ActivityManagerService is null!!!");
            return false;
        } catch (NoSuchMethodException e) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e);
            return result;
        } catch (InvocationTargetException e2) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e2);
            return result;
        } catch (IllegalAccessException e3) {
            result = false;
            Logger2.logException("ActivityManagerDelegate", e3);
            return result;
        }
    }

    /**
     * Resolves the interface with Class.forName again instead of using activityManagerClass, which
     * is why ClassNotFoundException is also caught here.
     */
    public boolean unregisterVivoProcessObserver(IVivoProcessObserver observer) {
        try {
            if (this.activityManagerService != null) {
                if (this.unregisterVivoProcessObserverMethod == null) {
                    this.unregisterVivoProcessObserverMethod = Class.forName("android.app.IActivityManager").getMethod("unregisterVivoProcessObserver", IVivoProcessObserver.class);
                    this.unregisterVivoProcessObserverMethod.setAccessible(true);
                }
                this.unregisterVivoProcessObserverMethod.invoke(this.activityManagerService, observer);
                return true;
            }
            Logger2.warn("ActivityManagerDelegate", "unregisterVivoProcessObserver failed!!! ActivityManagerService is null!!!");
            return false;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
            Logger2.logException("ActivityManagerDelegate", e);
            return false;
        }
    }
}
