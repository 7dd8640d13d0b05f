/*
 * Static helpers that look up a declared method or field by name, make it accessible, and invoke
 * or read it. Lookups use getDeclaredMethod and getDeclaredField, so they find members of any
 * visibility declared in the searched class itself but not inherited ones; a missing member throws
 * NoSuchMethodException or NoSuchFieldException, and an exception thrown by the called method
 * arrives wrapped in InvocationTargetException.
 */
package com.miui.global.packageinstaller.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectUtil {

    public static Object invokeMethodOf(
            Class clazz,
            Object targetInstance,
            String methodName,
            Class[] parameterTypes,
            Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The method is searched on clazz and called on targetInstance, so targetInstance must be
        // an instance of clazz unless the method is static.
        Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(targetInstance, args);
    }

    public static Object invokeMethodOnInstance(
            Object targetInstance,
            Class targetClass,
            String methodName,
            Class[] parameterTypes,
            Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The lookup uses the runtime class of targetInstance, so a method declared only in a
        // superclass is not found.
        Method declaredMethod = targetInstance.getClass().getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(targetInstance, args);
    }

    public static Object invokeMethod(
            Object targetInstance,
            String methodName,
            Class[] parameterTypes,
            Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method declaredMethod = targetInstance.getClass().getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(targetInstance, args);
    }

    public static Object invokeStaticMethodOf(
            Class clazz,
            Class targetClass,
            String methodName,
            Class[] parameterTypes,
            Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Invoked with a null receiver, so the method found on clazz must be static.
        Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke((Object) null, args);
    }

    public static Object invokeStaticMethod(
            Class targetClass,
            String methodName,
            Class[] parameterTypes,
            Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method declaredMethod = targetClass.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke((Object) null, args);
    }

    public static Object getStaticField(
            Class clazz,
            String fieldName,
            Class fieldType) throws IllegalAccessException, NoSuchFieldException {
        // Read with a null receiver, so the field must be static; the value comes back as Object,
        // boxed for primitives.
        Field declaredField = clazz.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        return declaredField.get((Object) null);
    }
}
