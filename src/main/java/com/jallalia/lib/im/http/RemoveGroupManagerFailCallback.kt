/*
 * Relays a socket failure to back.onFail; data survives only when it is a JsonElement, otherwise
 * null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class RemoveGroupManagerFailCallback(
    val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(code, msg, data as? JsonElement)
    }
}
