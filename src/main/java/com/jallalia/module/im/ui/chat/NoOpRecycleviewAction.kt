/*
 * Shared zero-argument action that has no effect when invoked.
 */
package com.jallalia.module.im.ui.chat

internal object NoOpRecycleviewAction : () -> Unit {
    override fun invoke() {
    }
}
