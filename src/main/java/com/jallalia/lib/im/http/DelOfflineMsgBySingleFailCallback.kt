/*
 * Passes a socket failure on to back.onFail, keeping data only when it is a JsonElement and
 * sending null in every other case.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class DelOfflineMsgBySingleFailCallback(private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
