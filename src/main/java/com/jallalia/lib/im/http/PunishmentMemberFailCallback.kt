/*
 * Passes a socket failure through to back.onFail, narrowing data to a JsonElement or null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class PunishmentMemberFailCallback(
    val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(code, msg, data as? JsonElement)
    }

}
