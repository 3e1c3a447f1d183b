/*
 * Forwards a socket failure to back.onFail, passing extra on only when it is a JsonElement, else
 * null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GetGroupSearchFailureCallback(private val back: SocketDataBack<Any?>) :
    Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.invoke(code, errMsg, extra as? JsonElement)
    }
}
