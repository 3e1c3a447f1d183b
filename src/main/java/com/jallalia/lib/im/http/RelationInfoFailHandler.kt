/*
 * Forwards a failure to back.onFail, keeping the third argument only when it is a JsonElement and
 * passing null otherwise.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class RelationInfoFailHandler(
    private val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(p1, p2, p3 as? JsonElement?)
    }
}
