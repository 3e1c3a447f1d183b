/*
 * Relays a VIP history request failure, with its code and message, to the callback's onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanHistory

/**
 * 【业务】VIP 历史记录 (请求失败)
 */
class VipHistoryFailHandler(private val back: SocketDataBack<List<BeanHistory>>) : (Int, String, Any?) -> Unit {
    override fun invoke(t: Int, u: String, v: Any?) {
        // A payload that is not a JsonElement, null included, arrives as null.
        back.onFail?.invoke(t, u, v as? JsonElement)
    }
}
