/*
 * Forwards a socket request failure to the callback's onFail unchanged, except that a payload
 * which is not a JsonElement is replaced by null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import kotlin.jvm.functions.Function3

internal class SingleSocketApiTaggedFriendTipsFailure(
    private val back: SocketDataBack<Any>
) : Function3<Int, String, Any?, Unit> {
    override fun invoke(errCode: Int, errMsg: String, obj: Any?) {
        back.onFail?.invoke(
            errCode,
            errMsg,
            if (obj is JsonElement) {
                obj
            } else null
        )
    }
}
