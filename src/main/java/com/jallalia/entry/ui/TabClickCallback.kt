/*
 * A tab-click callback that receives the checked state; its body is empty, so clicks trigger
 * nothing.
 */
package com.jallalia.entry.ui

object TabClickCallback : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
    }
}
