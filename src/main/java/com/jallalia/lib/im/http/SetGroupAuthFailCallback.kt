/*
 * Forwards a socket failure's code and message to back.onFail, passing the payload only if it is a
 * JsonElement, otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class SetGroupAuthFailCallback(private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, o: Any?) {
        back.onFail?.invoke(code, errMsg, o as? JsonElement)
    }
}
