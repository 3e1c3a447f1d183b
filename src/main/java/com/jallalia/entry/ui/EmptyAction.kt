/*
 * A no-op action for places that need a () -> Unit but have nothing to do.
 */
package com.jallalia.entry.ui

object  EmptyAction : () -> Unit {
    override fun invoke() = Unit

}
