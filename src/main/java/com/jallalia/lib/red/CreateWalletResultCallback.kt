/*
 * Forwards the success flag and message unchanged to the optional result callback, and does
 * nothing when it is null.
 */
package com.jallalia.lib.red

internal class CreateWalletResultCallback(private val res: ((Boolean, String) -> Unit)?) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        res?.invoke(success, msg)
    }
}
