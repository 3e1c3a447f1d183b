/*
 * Forwards failure code and message to back.onFail, keeping the payload only if it is a
 * JsonElement, else null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class SendOpenHandleFailure(
    private val back: SocketDataBack<Any?>,
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, message: String, any: Any?) {
        back.onFail?.invoke(code, message, any as? JsonElement)
    }

}
