/*
 * Relays socket failures to back.onFail for requests that expect a List<BeanCoupon>.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanCoupon

class VipCouponsFailCallback(private val back: SocketDataBack<List<BeanCoupon>>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // Only JsonElement error data is passed on; anything else becomes null.
        back.onFail?.invoke(code, errMsg, if (errData is JsonElement) errData else null)
    }
}
