/*
 * Forwards a socket failure's code and message to the Int callback, keeping the extra data only if
 * it is a JsonElement.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class BindInviterFailHandler(private val back: SocketDataBack<Int>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
