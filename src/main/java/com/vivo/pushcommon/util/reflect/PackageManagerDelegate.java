/*
 * Lazily created singleton that calls hidden PackageManager methods through reflection on the
 * PackageManager of the router's base context, which is fetched once when the instance is built.
 * Each method looks up its Method on first use, caches it in a field, invokes it and casts the raw
 * result to the expected type. Failures do not propagate. Object results fall back to null, the
 * two int lookups fall back to -1, and the broadcast receiver query falls back to an empty list.
 * The as-user variants pass the user id as a plain int, except the receiver query, which wraps it
 * in a UserHandle.
 */
package com.vivo.pushcommon.util.reflect;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.router2.AppModuleRouter;
import app.util2.Logger2;

public class PackageManagerDelegate {
    /**
     * Filled during construction, so AppModuleRouter's base context must already be available the
     * first time getInstance runs.
     */
    private final PackageManager packageManager = AppModuleRouter.getInstance().getBaseContext().getPackageManager();
    private Method getAllHiddenApplicationsAsUserMethod;
    private Method getAllHiddenApplicationsMethod;
    private Method getPackageInfoAsUserMethod;
    private static volatile PackageManagerDelegate instance;
    private Method queryBroadcastReceiversAsUserMethod;
    private Method resolveContentProviderAsUserMethod;
    private Method getVHiddenApplicationWithUserMethod;
    private Method getVHiddenApplicationMethod;

    /**
     * Double-checked locking on the volatile instance field. The outer check avoids the lock after
     * creation, and the inner check prevents a second construction.
     */
    public static PackageManagerDelegate getInstance() {
        if (instance == null) {
            synchronized (PackageManagerDelegate.class) {
                if (instance == null) {
                    instance = new PackageManagerDelegate();
                }
            }
        }
        return instance;
    }

    private PackageManagerDelegate() {
    }

    /**
     * The Method lookup happens before the packageManager null check, so a missing method is
     * logged even when the manager is null. Returns null when the hidden call returns null or
     * fails.
     */
    public List<ApplicationInfo> getAllHiddenApplications(int flag) {
        try {
            if (this.getAllHiddenApplicationsMethod == null) {
                this.getAllHiddenApplicationsMethod = PackageManager.class.getMethod("getAllHiddenApplications", Integer.TYPE);
                this.getAllHiddenApplicationsMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return null;
            }
            Object ret = this.getAllHiddenApplicationsMethod.invoke(this.packageManager, Integer.valueOf(flag));
            if (ret != null) {
                return (List) ret;
            }
            return null;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger2.logException("PackageManagerDelegate", e);
            return null;
        }
    }

    /**
     * Overload of the same hidden method name with a second int for the user id. It is told apart
     * by parameter count and cached in its own field.
     */
    public List<ApplicationInfo> getAllHiddenApplicationsAsUser(int flag, int userId) {
        try {
            if (this.getAllHiddenApplicationsAsUserMethod == null) {
                this.getAllHiddenApplicationsAsUserMethod = PackageManager.class.getMethod("getAllHiddenApplications", Integer.TYPE, Integer.TYPE);
                this.getAllHiddenApplicationsAsUserMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return null;
            }
            Object ret = this.getAllHiddenApplicationsAsUserMethod.invoke(this.packageManager, Integer.valueOf(flag), Integer.valueOf(userId));
            if (ret != null) {
                return (List) ret;
            }
            return null;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger2.logException("PackageManagerDelegate", e);
            return null;
        }
    }

    /**
     * Unlike the other methods, this one discards the exception without logging. An exception
     * thrown by the call itself arrives as InvocationTargetException, so both a missing API and a
     * failing lookup return null.
     */
    public PackageInfo getPackageInfoAsUser(String packageName, int flag, int userId) {
        try {
            if (this.getPackageInfoAsUserMethod == null) {
                this.getPackageInfoAsUserMethod = PackageManager.class.getMethod("getPackageInfoAsUser", String.class, Integer.TYPE, Integer.TYPE);
                this.getPackageInfoAsUserMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return null;
            }
            Object ret = this.getPackageInfoAsUserMethod.invoke(this.packageManager, packageName, Integer.valueOf(flag), Integer.valueOf(userId));
            if (ret != null) {
                return (PackageInfo) ret;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Hidden API unavailable; report as not found
        }
        return null;
    }

    /**
     * This is the same instance every reflective call in this class is invoked on.
     */
    public PackageManager getPackageManager() {
        return this.packageManager;
    }

    /**
     * getDeclaredMethod finds only methods declared on PackageManager itself, while invoke still
     * dispatches to the concrete manager. Returns -1 when the manager is null or reflection fails.
     */
    public int getVHiddenApplication(String packageName) {
        try {
            if (this.getVHiddenApplicationMethod == null) {
                this.getVHiddenApplicationMethod = PackageManager.class.getDeclaredMethod("getVHiddenApplicaiton", String.class);
                this.getVHiddenApplicationMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return -1;
            }
            return ((Integer) this.getVHiddenApplicationMethod.invoke(this.packageManager, packageName)).intValue();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger2.logException("PackageManagerDelegate", e);
            return -1;
        }
    }

    /**
     * User-id overload of the same hidden name, cached separately from the single-argument form.
     */
    public int getVHiddenApplicationAsUser(String packageName, int userId) {
        try {
            if (this.getVHiddenApplicationWithUserMethod == null) {
                this.getVHiddenApplicationWithUserMethod = PackageManager.class.getDeclaredMethod("getVHiddenApplicaiton", String.class, Integer.TYPE);
                this.getVHiddenApplicationWithUserMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return -1;
            }
            return ((Integer) this.getVHiddenApplicationWithUserMethod.invoke(this.packageManager, packageName, Integer.valueOf(userId))).intValue();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger2.logException("PackageManagerDelegate", e);
            return -1;
        }
    }

    /**
     * Builds the UserHandle reflectively from the user id through its int constructor. Every
     * failure path returns a new empty list and never null, so callers can iterate over the result
     * directly.
     */
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flag, int userId) {
        try {
            if (this.queryBroadcastReceiversAsUserMethod == null) {
                this.queryBroadcastReceiversAsUserMethod = PackageManager.class.getMethod("queryBroadcastReceiversAsUser", Intent.class, Integer.TYPE, UserHandle.class);
                this.queryBroadcastReceiversAsUserMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return new ArrayList<>();
            }
            Object ret = this.queryBroadcastReceiversAsUserMethod.invoke(this.packageManager, intent, Integer.valueOf(flag), ReflectUtils.newInstanceWithArgs("android.os.UserHandle", new Class[]{Integer.TYPE}, Integer.valueOf(userId)));
            if (ret != null) {
                return (List) ret;
            }
            return new ArrayList<>();
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            Logger2.logException("PackageManagerDelegate", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns null both when no provider matches the authority and when the reflective lookup or
     * call fails, so callers cannot tell these cases apart.
     */
    public ProviderInfo resolveContentProviderAsUser(String authority, int flag, int userId) {
        try {
            if (this.resolveContentProviderAsUserMethod == null) {
                this.resolveContentProviderAsUserMethod = PackageManager.class.getMethod("resolveContentProviderAsUser", String.class, Integer.TYPE, Integer.TYPE);
                this.resolveContentProviderAsUserMethod.setAccessible(true);
            }
            if (this.packageManager == null) {
                return null;
            }
            Object ret = this.resolveContentProviderAsUserMethod.invoke(this.packageManager, authority, Integer.valueOf(flag), Integer.valueOf(userId));
            if (ret != null) {
                return (ProviderInfo) ret;
            }
            return null;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.logException("PackageManagerDelegate", e);
            return null;
        }
    }
}
