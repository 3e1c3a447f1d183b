/*
 * Relays a failure to back.onFail with the same code and message, replacing any data that is not a
 * JsonElement with null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class CreateOrDeleteFriendGroupFailCallback(private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
