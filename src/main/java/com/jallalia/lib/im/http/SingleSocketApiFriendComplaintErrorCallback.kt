/*
 * Hands the error code and message to back.onFail, passing the payload only if it is a
 * JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import kotlin.jvm.functions.Function3

class SingleSocketApiFriendComplaintErrorCallback(private val back: SocketDataBack<Any?>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(p1, p2, p3 as? JsonElement)
    }
}
