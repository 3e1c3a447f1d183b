/*
 * Hands a socket failure to the wrapped SocketDataBack, with data kept only if it is a
 * JsonElement, otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class SayHelloFailCallback(private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
