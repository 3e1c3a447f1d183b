/*
 * Passes a socket failure through to back.onFail with the same code and message, forwarding data
 * only when it is a JsonElement and otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GetNewOfflineMsgByGroupWithFirstNewSocketTaskFail(private val back: SocketDataBack<Any?>) : Function3<Int, String, Any?, Unit> {


    override operator fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }

}
