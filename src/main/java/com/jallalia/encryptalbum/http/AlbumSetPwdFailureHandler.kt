package com.jallalia.encryptalbum.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * The extra payload reaches onFail only if it is a JsonElement, otherwise null.
 */
class AlbumSetPwdFailureHandler(private val back: SocketDataBack<*>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(p1, p2, if(p3 is JsonElement) p3 else null)
    }
}
