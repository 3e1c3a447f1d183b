/*
 * Relays the failure to back.onFail with the same code and message, forwarding data only when it
 * is a JsonElement, otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GroupKillFailure(
    private val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {

    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, if (data is JsonElement) data else null)
    }
}
