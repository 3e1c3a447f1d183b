/*
 * Passes a socket failure to back.onFail unchanged except that a non-JsonElement extra becomes
 * null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GetGroupStickFailureCallback(private val back: SocketDataBack<Any?>) :
    Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.invoke(code, errMsg, extra as? JsonElement)
    }
}
