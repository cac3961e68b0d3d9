/*
 * Reaches the TelephonyManagerEx class named in the code by reflection, from a lazily created
 * singleton. Each Method is looked up on first use and cached in a field for later calls.
 * Reflection failures, such as a missing class or method or an access or invocation error, are
 * logged and become null, which the flow meter treats as the extension being unavailable.
 */
package telephony2;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

public class TelephonyManagerExDelegate {
    private static volatile TelephonyManagerExDelegate sInstance;
    /**
     * Both stay null until their first lookup succeeds, so a failed lookup is tried again on the
     * next call.
     */
    private Method getDefaultMethod;
    private Method subscriberIdMethod;

    private TelephonyManagerExDelegate() {
    }

    public static TelephonyManagerExDelegate getInstance() {
        if (sInstance == null) {
            synchronized (TelephonyManagerExDelegate.class) {
                if (sInstance == null) {
                    sInstance = new TelephonyManagerExDelegate();
                }
            }
        }
        return sInstance;
    }

    /**
     * Invokes the static getDefault with a null receiver and returns the instance it gives, or
     * null on a reflection failure.
     */
    public Object getDefaultManager() {
        try {
            if (this.getDefaultMethod == null) {
                this.getDefaultMethod = ReflectUtils.classForName("com.mediatek.telephony.TelephonyManagerEx").getMethod("getDefault", new Class[0]);
                this.getDefaultMethod.setAccessible(true);
            }
            return this.getDefaultMethod.invoke(null, new Object[0]);
        } catch (NoSuchMethodException e) {
            Logger2.logException("TelephonyManagerExDelegate", e);
            return null;
        } catch (InvocationTargetException e2) {
            Logger2.logException("TelephonyManagerExDelegate", e2);
            return null;
        } catch (IllegalAccessException e3) {
            Logger2.logException("TelephonyManagerExDelegate", e3);
            return null;
        } catch (ClassNotFoundException e4) {
            Logger2.logException("TelephonyManagerExDelegate", e4);
            return null;
        }
    }

    /**
     * Calls getSubscriberIdForLteDcPhone on obj with slot i. A null result stays null; a
     * non-String result throws ClassCastException, which these catches do not handle, so it
     * reaches the caller.
     */
    public String querySubscriberId(Object obj, int i) {
        try {
            if (this.subscriberIdMethod == null) {
                this.subscriberIdMethod = ReflectUtils.classForName("com.mediatek.telephony.TelephonyManagerEx").getMethod("getSubscriberIdForLteDcPhone", Integer.TYPE);
                this.subscriberIdMethod.setAccessible(true);
            }
            Object invoke = this.subscriberIdMethod.invoke(obj, Integer.valueOf(i));
            if (invoke != null) {
                return (String) invoke;
            }
            return null;
        } catch (NoSuchMethodException e) {
            Logger2.logException("TelephonyManagerExDelegate", e);
            return null;
        } catch (InvocationTargetException e2) {
            Logger2.logException("TelephonyManagerExDelegate", e2);
            return null;
        } catch (IllegalAccessException e3) {
            Logger2.logException("TelephonyManagerExDelegate", e3);
            return null;
        } catch (ClassNotFoundException e4) {
            Logger2.logException("TelephonyManagerExDelegate", e4);
            return null;
        }
    }
}
