/*
 * Sends code and message on to onFail, keeping data only when it is a JsonElement.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class SetVipReadFailCallback(
    val back: SocketDataBack<Any>,
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(code, msg, data as? JsonElement)
    }
}
