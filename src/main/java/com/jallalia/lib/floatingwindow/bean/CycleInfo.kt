/*
 * Mutable circle described by its center coordinates and radius, all floats.
 */
package com.jallalia.lib.floatingwindow.bean

data class CycleInfo(var centerX: Float, var centerY: Float, var radius: Float)
