/*
 * Lazily created singleton that reaches several TelephonyManager methods through reflection,
 * caching each Method after its first lookup. The methods that take a TelephonyManager argument
 * invoke on that instance instead of the one obtained from the push context. Failures are logged
 * and become null, or INVALID_SUBSCRIPTION_ID for the subscription id getter.
 */
package telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import app.config.PushContext;

import app.util2.Logger2;

public class TelephonyManagerDelegate {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile TelephonyManagerDelegate instance;
    private final TelephonyManager telephonyManager;

    private Method getSubscriptionIdMethod;
    private Method getSubscriberIdMethod;
    /**
     * Shared by getMergedSubscriberIds and getMergedSubscriberIdsFrom; whichever runs first
     * performs the lookup.
     */
    private Method getMergedSubscriberIdsMethod;
    private Method getMergedImsisFromGroupMethod;

    private TelephonyManagerDelegate(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyManagerDelegate getInstance() {
        if (instance == null) {
            synchronized (TelephonyManagerDelegate.class) {
                if (instance == null) {
                    instance = new TelephonyManagerDelegate(PushContext.getContext());
                }
            }
        }
        return instance;
    }

    @SuppressLint("SoonBlockedPrivateApi")
    public String getSubscriberId(int subId) {
        try {
            if (getSubscriberIdMethod == null) {
                getSubscriberIdMethod = TelephonyManager.class.getMethod("getSubscriberId", int.class);
                getSubscriberIdMethod.setAccessible(true);
            }
            Object result = getSubscriberIdMethod.invoke(telephonyManager, subId);
            if (result != null) {
                return (String) result;
            }
        } catch (Exception e) {
            Logger2.logException("TelephonyManagerDelegate", e);
        }
        return null;
    }

    /**
     * Returns the subscription id of the context's manager, or INVALID_SUBSCRIPTION_ID when the
     * call fails or returns null.
     */
    public int getSubscriptionId() {
        try {
            if (getSubscriptionIdMethod == null) {
                getSubscriptionIdMethod = TelephonyManager.class.getMethod("getSubscriptionId");
                getSubscriptionIdMethod.setAccessible(true);
            }
            Object result = getSubscriptionIdMethod.invoke(telephonyManager);
            if (result != null) {
                return (int) result;
            }
        } catch (Exception e) {
            Logger2.logException("TelephonyManagerDelegate", e);
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    public String[] getMergedSubscriberIds() {
        try {
            if (getMergedSubscriberIdsMethod == null) {
                getMergedSubscriberIdsMethod = TelephonyManager.class.getMethod("getMergedSubscriberIds");
                getMergedSubscriberIdsMethod.setAccessible(true);
            }
            Object result = getMergedSubscriberIdsMethod.invoke(telephonyManager);
            if (result != null) {
                return (String[]) result;
            }
        } catch (Exception e) {
            Logger2.logException("TelephonyManagerDelegate", e);
        }
        return null;
    }

    /**
     * Same lookup as getMergedSubscriberIds, but invoked on the given manager. A null manager
     * makes invoke throw for this instance method, which is caught and gives null.
     */
    public String[] getMergedSubscriberIdsFrom(TelephonyManager manager) {
        try {
            if (getMergedSubscriberIdsMethod == null) {
                getMergedSubscriberIdsMethod = TelephonyManager.class.getMethod("getMergedSubscriberIds");
                getMergedSubscriberIdsMethod.setAccessible(true);
            }
            Object result = getMergedSubscriberIdsMethod.invoke(manager);
            if (result != null) {
                return (String[]) result;
            }
        } catch (Exception e) {
            Logger2.logException("TelephonyManagerDelegate", e);
        }
        return null;
    }

    /**
     * Invokes on the given manager. When the method does not exist on the platform, getMethod
     * throws NoSuchMethodException, which is caught and gives null.
     */
    public String[] getMergedImsisFromGroup(TelephonyManager manager) {
        try {
            if (getMergedImsisFromGroupMethod == null) {
                getMergedImsisFromGroupMethod = TelephonyManager.class.getMethod("getMergedImsisFromGroup");
                getMergedImsisFromGroupMethod.setAccessible(true);
            }
            Object result = getMergedImsisFromGroupMethod.invoke(manager);
            if (result != null) {
                return (String[]) result;
            }
        } catch (Exception e) {
            Logger2.logException("TelephonyManagerDelegate", e);
        }
        return null;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

}
