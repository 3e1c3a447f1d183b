/*
 * On any error, gives the optional callback 0, the same value UserBubbleIdCallback uses for a null
 * result.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

class UserBubbleIdErrorCallback(private val callback: ((Int) -> Unit)?) :
    (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, msg: String, data: JsonElement?) {
        callback?.invoke(0)
    }
}
