/*
 * Relays a failure's code and message to back.onFail. The data becomes null unless it is a
 * JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GroupKnowledgePriceFailCallback(
    private val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
