/*
 * Adapts a socket failure callback to back.onFail, forwarding the code and message, and the
 * payload only when it is a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class DelRedRecordFailure(private val back: SocketDataBack<Any>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, if (data is JsonElement) data else null)
    }
}
