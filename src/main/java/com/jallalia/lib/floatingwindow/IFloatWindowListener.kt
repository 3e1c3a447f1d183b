/*
 * Callbacks for floating-window events, each with an empty default body so implementers override
 * only what they need.
 */
package com.jallalia.lib.floatingwindow

import com.jallalia.lib.floatingwindow.bean.BeanFloat

interface IFloatWindowListener {
    fun onError(exception: Exception) {
    }

    fun onWindowOverflow(floatWindows: BeanFloat) {
    }

    fun onAdd(floatWindows: BeanFloat) {
    }

    fun onRemove(floatWindows: BeanFloat) {
    }

    fun onFloatClick(floatWindows: BeanFloat, isShowingFloat: Boolean) {
    }
}
