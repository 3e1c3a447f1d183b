/*
 * Forwards a socket failure's code and message to SocketDataBack.onFail, passing the payload on
 * only when it is a JsonElement and null otherwise.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class CreateGroupFailHandler(
    private val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        var objectBean: JsonElement? = null
        if (data is JsonElement) {
            objectBean = data
        }
        back.onFail?.invoke(code, errMsg, objectBean)
    }
}
