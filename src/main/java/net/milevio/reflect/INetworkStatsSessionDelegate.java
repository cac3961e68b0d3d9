/*
 * Calls the hidden getHistoryForUid on a network-stats session object by reflection and returns
 * the resulting history object, or null when the call cannot be made.
 */
package net.milevio.reflect;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

public class INetworkStatsSessionDelegate {
    private static volatile INetworkStatsSessionDelegate instance;
    private Method getHistoryForUidMethod;

    private INetworkStatsSessionDelegate() {

    }

    public static INetworkStatsSessionDelegate getInstance() {
        if (instance == null) {
            synchronized (INetworkStatsSessionDelegate.class) {
                if (instance == null) {
                    instance = new INetworkStatsSessionDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * The object argument is a session such as the result of openSession, and template is a
     * NetworkTemplate object. A null session or template returns null before any reflection. uid,
     * set, tag and fields are passed through unchanged in that order. The Method is resolved once
     * and cached, and any reflective failure is logged and returns null.
     */
    public Object getHistoryForUid(Object object, Object template, int uid, int set, int tag, int fields) {
        if (object == null || template == null) {
            return null;
        }
        try {
            if (getHistoryForUidMethod == null) {
                Class<?> sessionClass = ReflectUtils.classForName("android.net.INetworkStatsSession");
                final Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                getHistoryForUidMethod = sessionClass.getMethod("getHistoryForUid", templateClass, int.class, int.class, int.class, int.class);
                getHistoryForUidMethod.setAccessible(true);
            }
            return getHistoryForUidMethod.invoke(object, template, uid, set, tag, fields);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("INetworkStatsSessionDelegate", reflectiveOperationException);
        }
        return null;
    }
}
