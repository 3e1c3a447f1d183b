/*
 * Relays a failed SMS-code validation to back.onFail, passing the payload only if it is a
 * JsonElement and null otherwise.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class AlbumValidateSmsCodeFailCallback(private val back: SocketDataBack<*>) :
    (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, message: String, data: Any?) {
        back.onFail?.invoke(code, message, if(data is JsonElement) data else null)
    }
}
