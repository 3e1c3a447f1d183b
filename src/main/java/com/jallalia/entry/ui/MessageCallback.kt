/*
 * An internal callback that takes a code and a message, discards both and returns Unit.
 */
package com.jallalia.entry.ui

internal object MessageCallback : (Int, String) -> Unit {

    override fun invoke(code: Int, message: String) = Unit
}
