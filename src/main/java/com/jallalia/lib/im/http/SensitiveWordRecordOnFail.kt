/*
 * Relays a failure to back.onFail and keeps data only if it is a JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class SensitiveWordRecordOnFail(private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        // A non-JSON payload arrives as null rather than raising a cast error.
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
