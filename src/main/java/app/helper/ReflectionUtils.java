/*
 * Invokes static methods by reflection, either directly or through a small fluent Reflector that
 * looks up a class by name, calls a method on it and reads an int result.
 */
package app.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {

    public static Object invokeStatic(Class targetClass, String methodName, Class[] paramTypes, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod finds only methods declared on targetClass itself, not inherited ones.
        // setAccessible lets private methods be called, and the null receiver requires the method
        // to be static.
        Method method = targetClass.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(null, params);
    }

    public static class Reflector {
        private Class clazz;
        private Object result;

        private Reflector() {}

        public static Reflector forName(String className) {
            Reflector reflector = new Reflector();
            try {
                // If the class is not found, the trace is printed and clazz stays null, which
                // makes invoke a no-op.
                reflector.clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return reflector;
        }

        public Reflector invoke(String methodName, Class[] paramTypes, Object... params) {
            if (clazz != null) {
                try {
                    // On any reflection failure the trace is printed and result keeps its previous
                    // value, which is null on a fresh Reflector.
                    result = ReflectionUtils.invokeStatic(clazz, methodName, paramTypes, params);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public int getIntResult() {
            // Null gives 0; otherwise the result is unboxed as an Integer, so a method with a
            // non-Integer return type throws ClassCastException.
            return result == null ? 0 : (int) result;
        }
    }
}
