/*
 * Passes a failure's code and message on to back.onFail, keeping the data only when it is a
 * JsonElement, otherwise null.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class AlbumInfoFailHandler(back:SocketDataBack<*>) : Function3<Int, String, Any?, Unit> {
    private val back = back
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if(data is JsonElement) data else null)
    }

}
