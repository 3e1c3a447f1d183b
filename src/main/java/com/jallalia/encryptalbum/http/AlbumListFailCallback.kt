/*
 * Forwards a failure's code and message to back.onFail, passing the payload on only if it is a
 * JsonElement, else null.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class AlbumListFailCallback(private val back: SocketDataBack<*>) :
    (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(
            code, msg, if (data is JsonElement) data else null
        )
    }
}
