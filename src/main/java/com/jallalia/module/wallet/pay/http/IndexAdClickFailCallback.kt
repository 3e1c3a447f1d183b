/*
 * Forwards a socket failure to the SocketDataBack's onFail with code and message unchanged; the
 * payload goes along only if it is a JsonElement, else null.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class IndexAdClickFailCallback (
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
