package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * Relays failures to SocketDataBack.onFail unchanged, except that data reaches it only if it is a
 * JsonElement.
 */
class GroupShutupFailCallback (private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg,data as? JsonElement)
    }
}
