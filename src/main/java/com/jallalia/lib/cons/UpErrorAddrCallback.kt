package com.jallalia.lib.cons

/**
 * Accepts a success flag and does nothing with it.
 */
object UpErrorAddrCallback : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {

    }

}
