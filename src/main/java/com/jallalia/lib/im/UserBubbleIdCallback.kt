/*
 * Delivers the received value to the optional callback, substituting 0 when that value is null.
 */
package com.jallalia.lib.im

class UserBubbleIdCallback(private val callback: ((Int) -> Unit)?) :
    (Int?, String) -> Unit {
    override fun invoke(data: Int?, msg: String) {
        if (data != null) {
            callback?.invoke(data)
        } else {
            callback?.invoke(0)
        }
    }
}
