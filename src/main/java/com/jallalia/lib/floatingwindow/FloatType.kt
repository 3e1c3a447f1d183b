/*
 * Marker annotation for float type codes, kept only in source.
 */
package com.jallalia.lib.floatingwindow

@Retention(AnnotationRetention.SOURCE)
annotation class FloatType
