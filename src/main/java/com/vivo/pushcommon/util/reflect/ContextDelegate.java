package com.vivo.pushcommon.util.reflect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

/**
 * Reflection proxy for the hidden per-user and storage methods of {@link Context}. The service
 * keeps its data in device-protected storage, so getContext hands out that storage's context.
 */
public class ContextDelegate {
    private static final String TAG = "ContextDelegate";
    private static volatile ContextDelegate instance;

    private ContextDelegate() {
    }

    public static ContextDelegate getInstance() {
        if (instance == null) {
            synchronized (ContextDelegate.class) {
                if (instance == null) {
                    instance = new ContextDelegate();
                }
            }
        }
        return instance;
    }

    /** The device-protected storage context of the given context; null stays null. */
    public static Context getContext(Context context) {
        if (context == null || context.isDeviceProtectedStorage()) {
            return context;
        }
        return context.createDeviceProtectedStorageContext();
    }

    /** Whether the storage contexts can be made: the hidden credential method is present. */
    public boolean isEnable() {
        try {
            Context.class.getMethod("createCredentialProtectedStorageContext");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public Context createDeviceProtectedStorageContext(Context context) {
        return context == null ? null : context.createDeviceProtectedStorageContext();
    }

    public Context createCredentialProtectedStorageContext(Context context) {
        return createCredentialProtectedStorageContext(context, false);
    }

    /** Null when the context is null or the hidden method fails; logged when log is set. */
    public Context createCredentialProtectedStorageContext(Context context, boolean log) {
        if (context == null) {
            return null;
        }
        try {
            return (Context) invoke(context, "createCredentialProtectedStorageContext", new Class<?>[0]);
        } catch (Exception e) {
            if (log) {
                Logger2.logThrowable(TAG, "createCredentialProtectedStorageContext", e);
            }
            return null;
        }
    }

    public void bindServiceAsUser(Context context, Intent service, ServiceConnection conn, int flags, int user)
            throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException {
        invoke(context, "bindServiceAsUser", new Class<?>[]{Intent.class, ServiceConnection.class, int.class, UserHandle.class},
                service, conn, flags, UserHandle.of(user));
    }

    public void startActivityAsUser(Context context, Intent intent, int user)
            throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException {
        invoke(context, "startActivityAsUser", new Class<?>[]{Intent.class, UserHandle.class}, intent, UserHandle.of(user));
    }

    public void startServiceAsUser(Context context, Intent intent, int user)
            throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException {
        invoke(context, "startServiceAsUser", new Class<?>[]{Intent.class, UserHandle.class}, intent, UserHandle.of(user));
    }

    public Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, int user, IntentFilter filter,
                                         String permission, Handler handler)
            throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException {
        return (Intent) invoke(context, "registerReceiverAsUser",
                new Class<?>[]{BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class},
                receiver, UserHandle.of(user), filter, permission, handler);
    }

    private static Object invoke(Context context, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = Context.class.getMethod(name, types);
        return method.invoke(context, args);
    }
}
