/*
 * Forwards a failure's code and message to the callback, passing the data only when it is a
 * JsonElement, otherwise null.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class AlbumSendSMSCodeFailureHandler(
    private val back: SocketDataBack<*>
) : Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(code, msg, if(data is JsonElement) data else null)
    }
}
