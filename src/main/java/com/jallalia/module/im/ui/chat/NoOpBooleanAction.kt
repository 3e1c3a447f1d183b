/*
 * Boolean callback that ignores its value and does nothing when invoked.
 */
package com.jallalia.module.im.ui.chat

internal object NoOpBooleanAction : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
