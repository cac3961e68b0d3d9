package analysis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for platform classes that may be absent. Every failure is logged and gives
 * null, which the callers read as "not available".
 */
public class AesUtils {
    private static final String TAG = "SecurityKey";

    public static Object invokeStaticByClassName(String className, String methodName, Class<?>[] types, Object[] args) {
        return invokeOnTarget(className, methodName, null, types, args);
    }

    public static Object getFieldValueByClassName(String className, Object target, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            Logger.logError(TAG, "getField " + className + "." + fieldName + " error: " + e);
            return null;
        }
    }

    public static Object newInstanceByName(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Logger.logError(TAG, "newInstance " + className + " error: " + e);
            return null;
        }
    }

    public static Object invokeOnTarget(String className, String methodName, Object target, Class<?>[] types, Object[] args) {
        try {
            return invokeInstanceMethod(Class.forName(className), methodName, target, types, args);
        } catch (Throwable e) {
            Logger.logError(TAG, "invoke " + className + "." + methodName + " error: " + e);
            return null;
        }
    }

    public static Object invokeInstanceMethod(Class<?> clazz, String methodName, Object target, Class<?>[] types, Object[] args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            Logger.logError(TAG, "invoke " + clazz.getName() + "." + methodName + " error: " + e);
            return null;
        }
    }
}
