package com.alipay.iot.bpaas.api.remoteview;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers: most of them log failures and return null instead of throwing, so a null
 * result can mean either a failure or a real null value.
 */
public class ReflectionUtils {

    public static Object invokeMethod(Object instance, Method method, Object... args) {
        if (null == method) {
            throw new IllegalArgumentException("method null");
        }
        // Lifts access checks so private members can be called too.
        method.setAccessible(true);
        try {
            return method.invoke(instance, args);
        } catch (Exception e) {
            BpasLog.debug(e);
        }
        return null;
    }

    /**
     * Returns the value of the field by reflection.
     *
     * @param className The class name the target class and it must be resident within the system.
     * @param obj       The owner object of the field. It should be null if the field is static.
     * @param fieldName The name of the field.
     * @return The value of the field.
     */
    public static Object getField(String className, Object obj, String fieldName) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className null");
        }
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("fieldName null");
        }
        try {
            Class<?> clz = Class.forName(className);
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            BpasLog.debug(e);
        }
        return null;
    }

    /**
     * Invokes the instance or static method by reflection.
     *
     * @param className  The class name the target class and it must be resident within the system.
     * @param instance   The receiver object of the method call. It should be null if the method is static.
     * @param methodName The name of the method.
     * @param params     The parameters of the method.
     * @return The object returned by the invoked method, if it have any.
     */
    public static Object invokeMethodByName(String className, Object instance,
                                            String methodName, Object... params) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className null");
        }
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName null");
        }
        try {
            Class<?> clz = Class.forName(className);
            // Parameter types come from the runtime classes of the arguments, so a null argument
            // throws and is logged, and a method declared with a primitive or a supertype
            // parameter will not be found.
            if (params != null) {
                int size = params.length;
                Class[] clzs = new Class[size];
                for (int index = 0; index < size; index++) {
                    clzs[index] = params[index].getClass();
                }
                Method method = clz.getDeclaredMethod(methodName, clzs);
                method.setAccessible(true);
                return method.invoke(instance, params);
            } else {
                // A null params array means a lookup of a method that takes no arguments.
                Method method = clz.getDeclaredMethod(methodName, (Class<?>[]) null);
                method.setAccessible(true);
                return method.invoke(instance, (Object[]) null);
            }
        } catch (Exception e) {
            BpasLog.debug(e);
        }
        return null;
    }

    /**
     * Creates a new instance for a given class name by reflection.
     *
     * @param className The class name the target class and it must be resident within the system.
     * @param args      The initialize params of constructor.
     * @return A new instance.
     */
    public static Object newInstance(String className, Object... args) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className null");
        }
        try {
            Class<?> clz = Class.forName(className);
            if (args != null) {
                int size = args.length;
                Class[] clzs = new Class[size];
                for (int index = 0; index < size; index++) {
                    // Same rule as method lookup: the exact runtime classes must match the
                    // constructor's declared types, and a null argument throws.
                    clzs[index] = args[index].getClass();
                }
                Constructor<?> con = clz.getDeclaredConstructor(clzs);
                con.setAccessible(true);
                return con.newInstance(args);
            } else {
                Constructor<?> con = clz.getDeclaredConstructor((Class<?>[]) null);
                con.setAccessible(true);
                return con.newInstance((Object[]) null);
            }
        } catch (Exception e) {
            BpasLog.debug(e);
        }
        return null;
    }

    /**
     * Failures are logged at error level and give null.
     */
    public static Method getMethod(String className, String methodName, Class... types) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("className null");
        }
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName null");
        }
        try {
            Class<?> clz = Class.forName(className);
            return clz.getDeclaredMethod(methodName, types);
        } catch (Exception e) {
            BpasLog.error(e);
        }
        return null;
    }

    /**
     * Unlike the other helpers, this one lets reflection exceptions reach the caller.
     */
    public static void setField(Class<?> clz, Object instance, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        if (clz == null) {
            throw new IllegalArgumentException("clazz null");
        }
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("fieldName null");
        }
        Field field = clz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(instance, value);
    }

    /**
     * Sets the value of the field by className and fieldName by reflection.
     *
     * @param className The class name the target class and it must be resident within the system.
     * @param instance  The owner object of the field.
     * @param fieldName The name of the field.
     * @param value     The value of the field.
     */
    public static void setFieldByName(String className, Object instance, String fieldName, Object value) {
        // An empty class name is ignored silently, and every failure is only logged.
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            setField(Class.forName(className), instance, fieldName, value);
        } catch (Throwable e) {
            BpasLog.error(e);
        }
    }
}
