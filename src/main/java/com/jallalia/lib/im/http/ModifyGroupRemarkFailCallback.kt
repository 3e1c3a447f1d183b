/*
 * Forwards a socket failure's code and message to back.onFail, keeping the data only if it is a
 * JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class ModifyGroupRemarkFailCallback(
    val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(code, msg, data as? JsonElement)
    }
}
