package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * Passes the failure through unchanged. A body that is not a JsonElement becomes null.
 */
class MoGroupRedFailCallback(private val back: SocketDataBack): (Int, String, Any?) -> Unit  {

    override fun invoke(code: Int, errMsg: String, o: Any?) {
        back.onFail?.invoke(code, errMsg, o as? JsonElement)
    }
}
