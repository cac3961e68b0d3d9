/*
 * Exposes static factories, getters and helpers of the hidden NetworkTemplate class through
 * reflection. buildTemplateMobileAll and buildTemplateCarrierMetered create template objects from
 * a subscriber id string. normalize returns the template the framework derives from a template and
 * an array of ids, and addMatchSubscriberId changes a template in place. getMatchRule,
 * getMeteredness and getSubscriberIds read properties back from a template object. Each Method is
 * looked up on first use and cached in the singleton, and errors are logged and mapped to fallback
 * values instead of being thrown.
 */
package net.milevio.reflect;

import android.util.ArraySet;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import app.util2.Logger2;

public class NetworkTemplateDelegate {
    private static volatile NetworkTemplateDelegate instance;
    /**
     * Lazily resolved Method cache, with each field set on its method's first call. The fields are
     * not volatile, so concurrent first calls may each resolve the method, which yields equivalent
     * Method objects.
     */
    private Method addMatchSubscriberIdMethod;
    private Method buildTemplateCarrierMeteredMethod;
    private Method buildTemplateMobileAllMethod;
    private Method getMatchRuleMethod;
    private Method getMeterednessMethod;
    private Method getSubscriberIdsMethod;
    private Method normalizeMethod;

    private NetworkTemplateDelegate() {
    }

    public static NetworkTemplateDelegate getInstance() {
        if (instance == null) {
            synchronized (NetworkTemplateDelegate.class) {
                if (instance == null) {
                    instance = new NetworkTemplateDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * An instance method that changes obj in place. Failures are only logged, so the caller cannot
     * tell whether the id was added.
     */
    public void addMatchSubscriberId(Object obj, String str) {
        try {
            if (addMatchSubscriberIdMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                addMatchSubscriberIdMethod = templateClass.getMethod("addMatchSubscriberId", String.class);
                addMatchSubscriberIdMethod.setAccessible(true);
            }
            addMatchSubscriberIdMethod.invoke(obj, str);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
        }
    }

    /**
     * A static factory, so it is invoked with a null receiver. The result is the created template,
     * or null on failure.
     */
    public Object buildTemplateCarrierMetered(String str) {
        try {
            if (buildTemplateCarrierMeteredMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                buildTemplateCarrierMeteredMethod = templateClass.getMethod("buildTemplateCarrierMetered", String.class);
                buildTemplateCarrierMeteredMethod.setAccessible(true);
            }
            return buildTemplateCarrierMeteredMethod.invoke(null, str);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
        }
        return null;
    }

    /**
     * A static factory taking a subscriber id, invoked with a null receiver. It returns null on
     * failure.
     */
    public Object buildTemplateMobileAll(String str) {
        try {
            if (buildTemplateMobileAllMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                buildTemplateMobileAllMethod = templateClass.getMethod("buildTemplateMobileAll", String.class);
                buildTemplateMobileAllMethod.setAccessible(true);
            }
            return buildTemplateMobileAllMethod.invoke(null, str);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
        }
        return null;
    }

    /**
     * Falls back to 0 when the call fails or returns null, so callers cannot tell a failure from a
     * real rule of 0.
     */
    public int getMatchRule(Object obj) {
        int matchRule = 0;
        try {
            if (getMatchRuleMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                getMatchRuleMethod = templateClass.getMethod("getMatchRule");
                getMatchRuleMethod.setAccessible(true);
            }
            Object method = getMatchRuleMethod.invoke(obj);
            if (method != null) {
                matchRule = (Integer) method;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
            matchRule = 0;
        }
        return matchRule;
    }

    /**
     * Falls back to -1 on failure or a null result, unlike the 0 used by getMatchRule.
     */
    public int getMeteredness(Object obj) {
        int meteredness = -1;
        try {
            if (getMeterednessMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                getMeterednessMethod = templateClass.getMethod("getMeteredness");
                getMeterednessMethod.setAccessible(true);
            }
            Object method = getMeterednessMethod.invoke(obj);
            if (method != null) {
                meteredness = (Integer) method;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
            meteredness = -1;
        }
        return meteredness;
    }

    /**
     * The raw result is cast unchecked to Set<String>. A null result or a failure returns a new
     * empty ArraySet, so callers never receive null.
     */
    public Set<String> getSubscriberIds(Object obj) {
        try {
            if (getSubscriberIdsMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                getSubscriberIdsMethod = templateClass.getMethod("getSubscriberIds");
                getSubscriberIdsMethod.setAccessible(true);
            }
            Object method = getSubscriberIdsMethod.invoke(obj);
            if (method != null) {
                return (Set) method;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
        }
        return new ArraySet<>();
    }

    /**
     * Calls the static normalize(NetworkTemplate, String[]). obj and strArr become the two
     * arguments, with the array passed as one argument rather than spread. The method returns the
     * resulting template, or null on failure.
     */
    public Object normalize(Object obj, String[] strArr) {
        try {
            if (normalizeMethod == null) {
                Class<?> templateClass = ReflectUtils.classForName("android.net.NetworkTemplate");
                // The template class serves as both the declaring class and the type of the first
                // parameter.
                normalizeMethod = templateClass.getMethod("normalize", templateClass, String[].class);
                normalizeMethod.setAccessible(true);
            }
            return normalizeMethod.invoke(null, obj, strArr);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException reflectiveOperationException) {
            Logger2.logThrowable("NetworkTemplateDelegate", reflectiveOperationException);
        }
        return null;
    }
}
