/*
 * Relays a socket failure to back.onFail as is, passing the data only when it is a JsonElement and
 * null for anything else.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class SetDecorateFailCallback (
    private val back: SocketDataBack<Any>

    ) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        when {
            data is JsonElement -> {
                back.onFail?.invoke(code, errMsg, data)
            }
            else -> {
                back.onFail?.invoke(code, errMsg, null)
            }
        }
    }
}
