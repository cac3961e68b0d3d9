/*
 * Wraps reflection for looking up classes, fields and methods through superclass chains. It also
 * calls platform build methods for the OS name, ROM version and overseas status, plus a hidden
 * view night-mode setter. Each platform result is cached in a static field after a successful
 * lookup. Failures in those calls are logged and turned into fallback values.
 */
package com.torviria.core.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import app.util2.NumberParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static String sOsName = "";
    /**
     * -1 means not yet read. Any cached value, including a 0 from the property fallback, is above
     * it.
     */
    private static float sRomVersion = -1.0f;

    private static Method sOsNameMethod = null;
    private static Method sRomVersionMethod = null;
    private static boolean sOverSeasChecked = false;
    private static boolean sOverSeas = false;
    private static Method sSetNightModeMethod = null;

    /**
     * Returns null instead of throwing when the class cannot be loaded; ResourceUtils uses that
     * null to detect whether a library is present.
     */
    public static Class classForName(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception ignored) {
        }
        return clazz;
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared field
     * with that name, whatever its visibility. Members declared on Object itself are never
     * searched, and null means no match was found.
     */
    public static Field getDeclaredFieldRecursive(Class<?> clazz, String fieldName) {
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception exception) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * The object must not be null, because getClass is called outside any try.
     */
    public static Method getDeclaredMethodOf(Object object, String methodName, Class<?>... parameterTypes) {
        return getDeclaredMethodRecursive(object.getClass(), methodName, parameterTypes);
    }

    public static Method getDeclaredMethodRecursive(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception exception) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    public static String getOsName() {
        try {
            if (!TextUtils.isEmpty(sOsName)) {
                return sOsName;
            }
            if (sOsNameMethod == null) {
                sOsNameMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getOsName");
            }
            // A null or empty result is returned but not kept, so the next call looks it up again.
            sOsName = (String) sOsNameMethod.invoke(null);
            return sOsName;
        } catch (Exception e) {
            DebugLog.logErrorWithTag("ReflectionUtils", "getOsVersion failed: " + e.getMessage());
        }
        // Any failure caches a fixed fallback name, so the reflective lookup is not retried.
        sOsName = "Funtouch";
        return sOsName;
    }

    public static float getRomVersion() {
        try {
            if (sRomVersion > -1.0F) {
                return sRomVersion;
            }
            if (sRomVersionMethod == null) {
                sRomVersionMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getRomVersion");
            }
            sRomVersion = (Float) sRomVersionMethod.invoke(null);
            return sRomVersion;
        } catch (Exception e) {
            DebugLog.logErrorWithTag("ReflectionUtils", "getRomVersion failed: " + e.getMessage());
            // The property-derived value is cached too, so after one failure the reflective call
            // is never tried again.
            sRomVersion = parseRomVersionFromProperties();
            return sRomVersion;
        }
    }

    private static float parseRomVersionFromProperties() {
        String s = SystemPropertiesUtils.get2("ro.vivo.os.version", "");
        if (TextUtils.isEmpty(s)) {
            s = SystemPropertiesUtils.get2("ro.vivo.rom.version", "");
        }

        if (TextUtils.isEmpty(s)) {
            return 0.0F;
        } else {
            String[] v = s.split("_");
            // With an underscore, the part after the first one is parsed, so abc_3.5 gives 3.5.
            // Without one, the whole string is parsed, so 12.0 gives 12.0. 0 is the fallback
            // handed to the parser.
            return ArrayUtils.safeLength(v) >= 2 ? NumberParser.parseFloatOr(v[1], 0.0F) : NumberParser.parseFloatOr(s, 0.0F);
        }
    }

    public static Object getStaticFieldValue(String className, String fieldName) {
        Object value = null;
        try {
            Class clazz = Class.forName(className);
            Field field = getDeclaredFieldRecursive(clazz, fieldName);
            field.setAccessible(true);
            // Works for static fields only, because of the null receiver. A missing class or
            // field, or any other failure, gives null, which looks the same as a field that holds
            // null.
            value = field.get(null);
        } catch (Exception exception) {
        }
        return value;
    }

    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object[] params) {
        Object value = null;
        Method method = getDeclaredMethodOf(object, methodName, parameterTypes);
        if (method != null) {
            try {
                method.setAccessible(true);
                // A missing method, a thrown exception, a void method and a method that returns
                // null all give null.
                value = method.invoke(object, params);
                return value;
            } catch (Exception e) {
                DebugLog.logErrorWithTag("ReflectionUtils", "setFieldValue: " + e.getMessage());
                return null;
            }

        }
        return null;
    }

    public static boolean isOverSeas() {
        if (sOverSeasChecked) {
            return sOverSeas;
        }
        try {
            Method overSeasMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("isOverSeas");
            // Success is cached. A failure leaves the checked flag unset, so each later call
            // retries and returns false in the meantime.
            sOverSeas = ((Boolean) overSeasMethod.invoke(null));
            DebugLog.logInfoWithTag("ReflectionUtils", "isOverSeas sOverSeas : " + sOverSeas);
            sOverSeasChecked = true;
            return sOverSeas;
        } catch (Exception exception) {
            DebugLog.logErrorWithTag("ReflectionUtils", "isOverSeas failed: " + exception.getMessage());
            return sOverSeas;
        }
    }

    public static void setViewNightMode(View view, int mode) {
        try {
            if (sSetNightModeMethod == null) {
                // From API 29 the setter is looked up on View; older releases use a platform base
                // view class. The Method is cached only once found, so a failed lookup is retried
                // on the next call.
                if (Build.VERSION.SDK_INT >= 29) {
                    sSetNightModeMethod = Class.forName("android.view.View").getDeclaredMethod("setNightMode", int.class);
                } else {
                    sSetNightModeMethod = Class.forName("android.view.VivoBaseView").getDeclaredMethod("setNightMode", int.class);
                }
                sSetNightModeMethod.setAccessible(true);
            }
            sSetNightModeMethod.invoke(view, mode);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

}
