/*
 * Hands a failure to back.onFail, converting data to a JsonElement or to null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class DisallowMemberOpenRedFailCallback(private val back: SocketDataBack<Any>) :
    (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
