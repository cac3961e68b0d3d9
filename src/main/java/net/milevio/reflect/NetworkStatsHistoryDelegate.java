/*
 * Reads data out of a hidden NetworkStatsHistory object by reflection. getValues asks the history
 * for totals over a time range and returns an Entry. getRxBytes and getTxBytes then read the
 * public rxBytes and txBytes fields of that entry. Each reflective member is looked up on first
 * use and cached in a field of the singleton, and lookup failures are logged and turned into 0 or
 * null instead of being thrown.
 */
package net.milevio.reflect;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

public class NetworkStatsHistoryDelegate {
    private static volatile NetworkStatsHistoryDelegate instance;

    /**
     * Fields of NetworkStatsHistory$Entry, not of the history itself; each is filled by its getter
     * on first use.
     */
    private Field rxBytesField;
    private Field txBytesField;
    private Method getValuesMethod;

    private NetworkStatsHistoryDelegate() {
    }

    public static NetworkStatsHistoryDelegate getInstance() {
        if (instance == null) {
            synchronized (NetworkStatsHistoryDelegate.class) {
                if (instance == null) {
                    instance = new NetworkStatsHistoryDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * The obj argument must be an Entry, such as the result of getValues. The long field arrives
     * boxed as a Long and is unboxed here. The method returns 0 when the field lookup fails or the
     * value read is null.
     */
    public long getRxBytes(Object obj) {
        long rxBytes = 0L;
        try {
            if (rxBytesField == null) {
                Class<?> entryClass = ReflectUtils.classForName("android.net.NetworkStatsHistory$Entry");
                rxBytesField = entryClass.getField("rxBytes");
                rxBytesField.setAccessible(true);
            }
            Object field = rxBytesField.get(obj);
            if (field != null) {
                rxBytes = (Long) field;
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            Logger2.logThrowable("NetworkStatsHistoryDelegate", e);
            rxBytes = 0;
        }
        return rxBytes;
    }

    /**
     * Mirrors getRxBytes. Here the catch does not reset the value, but the initial 0 still stands
     * on any failure.
     */
    public long getTxBytes(Object obj) {
        long txBytes = 0L;
        try {
            if (txBytesField == null) {
                Class<?> entryClass = ReflectUtils.classForName("android.net.NetworkStatsHistory$Entry");
                txBytesField = entryClass.getField("txBytes");
                txBytesField.setAccessible(true);
            }
            Object field = txBytesField.get(obj);
            if (field != null) {
                txBytes = (Long) field;
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            Logger2.logThrowable("NetworkStatsHistoryDelegate", e);
        }
        return txBytes;
    }

    /**
     * Invokes getValues(long, long, long, Entry) on the history, passing start, end and now
     * unchanged and obj as the Entry argument, and returns whatever that call returns. A null
     * history logs a warning and returns null, as does any reflective failure.
     */
    public Object getValues(Object networkStateHistory, long start, long end, long now, Object obj) {
        try {
            if (networkStateHistory != null) {
                if (getValuesMethod == null) {
                    Class<?> historyClass = ReflectUtils.classForName("android.net.NetworkStatsHistory");
                    final Class<?> entryClass = ReflectUtils.classForName("android.net.NetworkStatsHistory$Entry");
                    getValuesMethod = historyClass.getMethod("getValues", long.class, long.class, long.class, entryClass);
                    getValuesMethod.setAccessible(true);
                }
                return getValuesMethod.invoke(networkStateHistory, start, end, now, obj);
            } else {
                Logger2.logWarn("NetworkStatsHistoryDelegate", "getValues failed!!!networkStatsHistory is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkStatsHistoryDelegate", reflectiveOperationException);
        }
        return null;
    }
}
