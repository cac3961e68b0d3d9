/*
 * Drives the hidden NetworkTemplate.Builder by reflection. newBuilder creates a builder from an
 * int, setSubscriberIds and setMeteredness configure that builder object, and build turns it into
 * a template object of the kind getHistoryForUid takes. The setters and build all act on the
 * object newBuilder returned, so it must be created first. Each Method is resolved on first use
 * and cached, and reflective failures are logged and swallowed, with build and newBuilder
 * returning null.
 */
package net.milevio.reflect;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import app.util2.Logger2;

public class NetworkTemplateBuilderDelegate {
    private static volatile NetworkTemplateBuilderDelegate instance;
    /**
     * Each cached Method is filled by its own wrapper on first use and reused afterwards.
     */
    private Method setSubscriberIdsMethod;
    private Method setMeterednessMethod;
    private Method buildMethod;

    private NetworkTemplateBuilderDelegate() {
    }

    public static NetworkTemplateBuilderDelegate getInstance() {
        if (instance == null) {
            synchronized (NetworkTemplateBuilderDelegate.class) {
                if (instance == null) {
                    instance = new NetworkTemplateBuilderDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the template that build produces, or null when the lookup or the build call fails.
     */
    public Object build(Object obj) {
        try {
            if (buildMethod == null) {
                Class<?> builderClass = ReflectUtils.classForName("android.net.NetworkTemplate$Builder");
                buildMethod = builderClass.getMethod("build");
                buildMethod.setAccessible(true);
            }
            return buildMethod.invoke(obj);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplate$BuilderDelegate", reflectiveOperationException);
        }
        return null;
    }

    /**
     * The constructor is looked up on every call, not cached. The int is passed straight to
     * Builder(int).
     */
    public Object newBuilder(int i) {
        try {
            return ReflectUtils.newInstanceWithArgs("android.net.NetworkTemplate$Builder", new Class[]{int.class}, i);
        } catch (ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchMethodException e) {
            Logger2.logThrowable("NetworkTemplate$BuilderDelegate", e);
        }
        return null;
    }

    /**
     * The setter's return value is discarded, so this relies on the call changing obj itself.
     */
    public void setMeteredness(Object obj, int i) {
        try {
            if (setMeterednessMethod == null) {
                Class<?> builderClass = ReflectUtils.classForName("android.net.NetworkTemplate$Builder");
                setMeterednessMethod = builderClass.getMethod("setMeteredness", int.class);
                setMeterednessMethod.setAccessible(true);
            }
            setMeterednessMethod.invoke(obj, i);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplate$BuilderDelegate", reflectiveOperationException);
        }
    }

    /**
     * Like setMeteredness: the given set is handed over as is, and the return value is ignored.
     */
    public void setSubscriberIds(Object obj, Set<String> set) {
        try {
            if (setSubscriberIdsMethod == null) {
                Class<?> builderClass = ReflectUtils.classForName("android.net.NetworkTemplate$Builder");
                setSubscriberIdsMethod = builderClass.getMethod("setSubscriberIds", Set.class);
                setSubscriberIdsMethod.setAccessible(true);
            }
            setSubscriberIdsMethod.invoke(obj, set);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplate$BuilderDelegate", reflectiveOperationException);
        }
    }
}
