/*
 * Creates objects and calls methods by name through reflection, making the constructor or method
 * accessible first. The short overloads pass no arguments.
 */
package com.fenretix.utils.extentions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public final class ClassX {
    private ClassX() {
    }

    public static Object newInstance(String className) throws Exception {
        return newInstance(className, new Class[0], new Object[0]);
    }

    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) throws Exception {
        // getDeclaredConstructor also finds non-public constructors, which setAccessible then
        // opens.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    public static Object method(Object target, String name) throws Exception {
        return method(target, name, new Class[0], new Object[0]);
    }

    public static Object method(Object target, String name, Class<?>[] parameterTypes, Object[] args) throws Exception {
        // getMethod finds only public methods, inherited ones included, of the target's runtime
        // class.
        Method method = target.getClass().getMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
