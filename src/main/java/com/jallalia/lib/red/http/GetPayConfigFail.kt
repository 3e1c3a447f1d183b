/*
 * Forwards a failure to back.onFail with code and message unchanged, passing the payload only if
 * it is a JsonElement, otherwise null; does nothing when onFail is null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanUserPaymentMethodData

class GetPayConfigFail(
        private val back: SocketDataBack<BeanUserPaymentMethodData>
) : (Int, String, Any?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, if (data is JsonElement) data else null)
    }
}
