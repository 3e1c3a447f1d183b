/*
 * Copies objects through reflection. instanceFields gathers the non-static fields of a class and
 * its superclasses. toProperties reads those fields into a map by name. copy reads them from a
 * source into a new instance made by allocate, replacing the fields chosen by a map.
 */
package com.fenretix.utils.clone;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field-by-field copies through reflection.
 */
public final class CopyUtils {
    private CopyUtils() {
    }

    private static List<Field> instanceFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up from the class itself and stops before Object, so subclass fields come first in
        // the list.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Made accessible here so both callers can read and write private fields.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The object's instance fields by name.
     */
    public static Map<String, Object> toProperties(Object object) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        if (object != null) {
            for (Field field : instanceFields(object.getClass())) {
                properties.put(field.getName(), field.get(object));
            }
        }
        return properties;
    }

    /**
     * A new object of the source's class holding the source's fields, with the fields named in
     * the properties replaced. A null property value replaces a field only when the field is
     * listed in whenNullableFieldNames; otherwise the source value stays.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T source, Map<String, ?> properties, String[] whenNullableFieldNames) throws Exception {
        Class<?> type = source.getClass();
        T target = (T) allocate(type);
        List<String> nullable = whenNullableFieldNames == null
                ? new ArrayList<>() : Arrays.asList(whenNullableFieldNames);
        for (Field field : instanceFields(type)) {
            Object value = field.get(source);
            if (properties != null && properties.containsKey(field.getName())) {
                Object replacement = properties.get(field.getName());
                // With properties {name: null}, the source's name stays unless "name" is in
                // whenNullableFieldNames. With {name: "b"}, it becomes "b". Keys that name no
                // field are ignored.
                if (replacement != null || nullable.contains(field.getName())) {
                    value = replacement;
                }
            }
            field.set(target, value);
        }
        return target;
    }

    /**
     * Creates the instance through sun.misc.Unsafe.allocateInstance, which runs no constructor.
     * Every field holds its default value until copy sets it.
     */
    private static Object allocate(Class<?> type) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        return unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }
}
