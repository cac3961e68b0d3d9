/*
 * Lazily created singleton around the platform SubscriptionManager that calls several of its
 * methods through reflection. Each Method is looked up on first use, cached in a field, and then
 * invoked on the manager obtained from the push context. Any failure is logged and becomes null or
 * SubscriptionManager.INVALID_SUBSCRIPTION_ID. The two default-data getters split on API level 24,
 * so on a given device only one of them ever invokes anything.
 */
package telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.lang.reflect.Method;
import java.util.List;

import app.config.PushContext;

import app.util2.Logger2;

public class SubscriptionManagerDelegate {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SubscriptionManagerDelegate instance;
    private final SubscriptionManager manager;

    /**
     * Cached reflective lookups, each filled on first use by its getter.
     */
    private Method getSubIdMethod;
    private Method defaultDataSubscriptionIdMethod;
    private Method defaultDataSubIdMethod;
    private Method availableSubInfoListMethod;

    private SubscriptionManagerDelegate(Context context) {
        manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    /**
     * The context is read from PushContext only on the first call; every later call returns the
     * same instance.
     */
    public static SubscriptionManagerDelegate getInstance() {
        if (instance == null) {
            synchronized (SubscriptionManagerDelegate.class) {
                if (instance == null) {
                    instance = new SubscriptionManagerDelegate(PushContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the call fails or yields null, so callers must handle null rather than
     * expect an empty list. The cast is unchecked.
     */
    public List<SubscriptionInfo> getAvailableSubscriptionInfoList() {
        try {
            if (availableSubInfoListMethod == null) {
                availableSubInfoListMethod = SubscriptionManager.class.getMethod("getAvailableSubscriptionInfoList");
                availableSubInfoListMethod.setAccessible(true);
            }
            Object result = availableSubInfoListMethod.invoke(manager);
            if (result != null) {
                return (List<SubscriptionInfo>) result;
            }
        } catch (Exception e) {
            Logger2.logException("SubscriptionManagerDelegate", e);
        }
        return null;
    }

    /**
     * Only invokes anything below API 24. From 24 on it returns INVALID_SUBSCRIPTION_ID at once;
     * getDefaultDataSubscriptionId covers those levels.
     */
    public int getDefaultDataSubId() {
        if (Build.VERSION.SDK_INT < 24) {
            try {
                if (defaultDataSubIdMethod == null) {
                    defaultDataSubIdMethod = SubscriptionManager.class.getMethod("getDefaultDataSubId");
                    defaultDataSubIdMethod.setAccessible(true);
                }
                Object result = defaultDataSubIdMethod.invoke(manager);
                if (result != null) {
                    // invoke boxes the int result as an Integer, and this cast unboxes it.
                    return (int) result;
                }
            } catch (Exception e) {
                Logger2.logException("SubscriptionManagerDelegate", e);
            }
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    public int getDefaultDataSubscriptionId() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                if (defaultDataSubscriptionIdMethod == null) {
                    defaultDataSubscriptionIdMethod = SubscriptionManager.class.getMethod("getDefaultDataSubscriptionId");
                    defaultDataSubscriptionIdMethod.setAccessible(true);
                }
                Object result = defaultDataSubscriptionIdMethod.invoke(manager);
                if (result != null) {
                    return (int) result;
                }
            } catch (Exception e) {
                Logger2.logException("SubscriptionManagerDelegate", e);
            }
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    /**
     * Passes the argument as the single int parameter of getSubId and returns the int array it
     * yields, or null on failure.
     */
    public int[] getSubId(int subId) {
        try {
            if (getSubIdMethod == null) {
                getSubIdMethod = SubscriptionManager.class.getMethod("getSubId", int.class);
                getSubIdMethod.setAccessible(true);
            }
            Object result = getSubIdMethod.invoke(manager, subId);
            if (result != null) {
                return (int[]) result;
            }
        } catch (Exception e) {
            Logger2.logException("SubscriptionManagerDelegate", e);
        }
        return null;
    }

    public SubscriptionManager getSubscriptionManager() {
        return manager;
    }

}
