/*
 * Reaches the system network-stats service through hidden framework classes by reflection and
 * opens a stats session on it. The constructor fetches the "netstats" binder from
 * ServiceManagerDelegate and converts it once with Stub.asInterface. openSession then calls
 * openSession on that interface object, and the returned session is the object that
 * INetworkStatsSessionDelegate.getHistoryForUid expects.
 */
package net.milevio.reflect;

import android.os.IBinder;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.system.ServiceManagerDelegate;
import app.util2.Logger2;

public class INetworkStatsServiceStubDelegate {
    private static volatile INetworkStatsServiceStubDelegate instance;
    /**
     * Stays null if any lookup in the constructor failed. The singleton is still created in that
     * case, so the lookup is not retried and every openSession call then logs a warning and
     * returns null.
     */
    private Object service;
    private Method openSessionMethod;

    private INetworkStatsServiceStubDelegate() {
        try {
            Class<?> serviceClass = ReflectUtils.classForName("android.net.INetworkStatsService$Stub");
            Object iBinder = ServiceManagerDelegate.getInstance().getService("netstats");
            service = ReflectUtils.invokeStaticMethod(serviceClass, "asInterface", new Class[]{IBinder.class}, iBinder);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.logThrowable("INetworkStatsServiceStubDelegate", e);
        }
    }

    public static INetworkStatsServiceStubDelegate getInstance() {
        if (instance == null) {
            synchronized (INetworkStatsServiceStubDelegate.class) {
                if (instance == null) {
                    instance = new INetworkStatsServiceStubDelegate();
                }
            }
        }
        return instance;
    }

    public Object openSession() {
        try {
            if (service != null) {
                // Resolved through the stub class on the first call that has a service, then
                // reused.
                if (openSessionMethod == null) {
                    Class<?> serviceClass = ReflectUtils.classForName("android.net.INetworkStatsService$Stub");
                    openSessionMethod = serviceClass.getMethod("openSession");
                    openSessionMethod.setAccessible(true);
                }
                return openSessionMethod.invoke(service);
            } else {
                Logger2.logWarn("INetworkStatsServiceStubDelegate", "NetworkStatsService is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("INetworkStatsServiceStubDelegate", reflectiveOperationException);
        }
        // Null covers both a missing service and a failed reflective call.
        return null;
    }
}
