/*
 * Relays socket failures to back.onFail for requests that expect a List<BeanSGMeal>.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanSGMeal

class SuperGroupListFailCallback(private val back: SocketDataBack<List<BeanSGMeal>>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // errData is kept only if it is a JsonElement; any other value, or null, becomes null.
        back.onFail?.invoke(code, errMsg, if (errData is JsonElement) errData else null)
    }
}
