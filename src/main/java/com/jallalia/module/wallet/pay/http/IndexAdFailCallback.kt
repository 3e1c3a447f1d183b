/*
 * Passes a socket error straight to back.onFail, keeping code and message; data is forwarded only
 * when it is a JsonElement, otherwise null.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class IndexAdFailCallback (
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
