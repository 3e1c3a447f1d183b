/*
 * Relays a socket failure code and message to back.onFail; extra is passed on only if it is a
 * JsonElement, otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GetGroupStatusFailureCallback(private val back: SocketDataBack<Any?>) :
    Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.invoke(code, errMsg, extra as? JsonElement)
    }
}
