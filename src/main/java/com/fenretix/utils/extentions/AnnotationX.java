package com.fenretix.utils.extentions;

import java.lang.annotation.Annotation;

/**
 * Annotation helpers.
 */
public final class AnnotationX {
    private AnnotationX() {
    }

    /**
     * The annotation on the enum constant's field, or null.
     */
    public static <A extends Annotation> A getAnnotation(Enum<?> constant, Class<A> annotationClass) {
        try {
            return constant.getDeclaringClass().getField(constant.name()).getAnnotation(annotationClass);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
