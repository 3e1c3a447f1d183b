package com.jallalia.lib.floatingwindow

import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.floatingwindow.bean.BeanFloat

/**
 * Operations a floating-window host provides: adding single or multiple entries, removing one by
 * idPath (permanently unless told otherwise), showing the overflow dialog and exiting.
 */
interface IFloatingWindow {
    fun showWindowOverflowDialog(context: AppCompatActivity)
    fun addWindow(floatWindows: BeanFloat): BeanFloat?
    fun addWindowByIdPath(idPath: String): BeanFloat?
    fun addWindows(floats: List<BeanFloat>): List<BeanFloat>
    fun removeWindow(idPath: String, removeForever: Boolean = true): BeanFloat?
    fun exitFloatingWindow()
}
