/*
 * Static helpers that look up methods, fields and constructors through Java reflection, make them
 * accessible, then invoke, read, write or instantiate them. There are two error styles: some
 * helpers declare the checked reflection exceptions for the caller to handle, while getFieldValue,
 * findMethod, getStaticFieldValue and invokeMethod catch any exception, log it through Logger2 and
 * return null or a caller-given default. The class holds no state, and newInstanceWithArgs is
 * simply classForName followed by newInstance2.
 */
package com.vivo.pushcommon.util.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

public class ReflectUtils {

    public static Object invokeMethodByName(Object object, String methodName, Class<?>[] argsClass, Object... argsValue)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // getMethod searches only public methods, inherited ones included, on the runtime class of
        // object, and argsClass must match the parameter types exactly.
        Method method = object.getClass().getMethod(methodName, argsClass);
        method.setAccessible(true);
        return method.invoke(object, argsValue);
    }

    public static <T> T invokeStaticMethodTyped(Class<?> clazz, Class<T> cls, String methodName, Class<?>[] argsClass,
            Object... argsValue) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod finds any access level but only on clazz itself, not its superclasses;
        // the null receiver below requires the method to be static.
        Method method = clazz.getDeclaredMethod(methodName, argsClass);
        method.setAccessible(true);
        // cls only fixes T and performs no runtime check here, so a mismatched return type
        // surfaces as a ClassCastException where the caller assigns the result.
        return (T) method.invoke(null, argsValue);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] argsClass, Object... argsValue)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, argsClass);
        method.setAccessible(true);
        return method.invoke(null, argsValue);
    }

    public static Class<?> classForName(String className) throws ClassNotFoundException {
        Class<?> clazz = Class.forName(className);
        return clazz;
    }

    public static Object getFieldValue(Class t, Object object, String fieldName) {
        try {
            Field field;
            try {
                // The public lookup covers inherited public fields, while the fallback covers
                // non-public fields declared directly on t; a private field of a superclass
                // matches neither, so the method logs and returns null.
                field = t.getField(fieldName);
            } catch (NoSuchFieldException e) {
                // not public: fall back to the declared field below
                field = null;
            }
            if (field == null) {
                field = t.getDeclaredField(fieldName);
            }
            field.setAccessible(true);
            // object is ignored for static fields; a null result can mean either a failure or a
            // field that really holds null.
            return field.get(object);
        } catch (Exception e) {
            Logger2.error("ReflectUtils", "getFieldValue error", e);
        }
        return null;
    }

    public static Method findMethod(Class t, String methodName, Class... argsClass) {
        try {
            // When the public lookup fails, that failure is logged before the declared lookup is
            // tried, even if the second lookup then succeeds.
            return t.getMethod(methodName, argsClass);
        } catch (Exception e) {
            Logger2.error("ReflectUtils", "getMethod: ", e);
            try {
                return t.getDeclaredMethod(methodName, argsClass);
            } catch (Exception e2) {
                Logger2.error("ReflectUtils", "getMethod: ", e2);
                return null;
            }
        }
    }

    public static Object getDeclaredFieldValue(Object object, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        // Only fields declared on the runtime class itself are found, not inherited ones.
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    public static <T> T getStaticFieldValue(Class<?> clazz, String name, T defValue) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            // A missing or inaccessible field yields defValue, but a field that exists and holds
            // null yields null.
            return (T)field.get(null);
        } catch (Exception e) {
            Logger2.error("ReflectUtils", "getStaticObjectField error", e);
            return defValue;
        }
    }

    public static Object invokeMethod(Object owner, Method method, Object... params) {
        try {
            method.setAccessible(true);
            // Exceptions thrown by the target arrive wrapped and are caught here, so a null return
            // cannot be told apart from a method that returned null or void.
            return method.invoke(owner, params);
        } catch (Exception e) {
            Logger2.error("ReflectUtils", "invokeMethod: ", e);
            return null;
        }
    }

    public static <T> T newInstance2(Class<T> type, Class<?>[] argsClass, Object... argsValue)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // getConstructor matches public constructors only.
        Constructor<T> tConstructor = type.getConstructor(argsClass);
        return tConstructor.newInstance(argsValue);
    }

    public static Object newInstanceByName(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> clazz = classForName(className);
        // Class.newInstance needs an accessible no-argument constructor.
        Object object = clazz.newInstance();
        return object;
    }

    public static Object newInstanceWithArgs(String className, Class<?>[] argsClass, Object... argsValue)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = classForName(className);
        return newInstance2(clazz, argsClass, argsValue);
    }

    public static void setDeclaredFieldValue(Object object, String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }


}
