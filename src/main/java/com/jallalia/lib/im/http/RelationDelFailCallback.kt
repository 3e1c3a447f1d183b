/*
 * Passes a delete-relation failure to back.onFail, narrowing extra to a JsonElement or null when
 * it is some other type.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import kotlin.jvm.functions.Function3

class RelationDelFailCallback (private val back : SocketDataBack<Any?>) :
    Function3<Int, String, Any?, Unit> {
    override fun invoke(
        code: Int,
        errMsg: String,
        extra: Any?
    ) {
        back.onFail?.invoke(code, errMsg, extra as? JsonElement)
    }
}
