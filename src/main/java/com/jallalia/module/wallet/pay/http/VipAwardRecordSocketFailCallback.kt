/*
 * Passes a socket failure on to back.onFail, keeping the code and message as they are; the payload
 * is forwarded only when it is a JsonElement, otherwise null.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanVipAward

class VipAwardRecordSocketFailCallback(
    val back: SocketDataBack<List<BeanVipAward>>,
) : (Int, String, Any?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(
            p1, p2, if (p3 is JsonElement) {
                p3
            } else {
                null
            }
        )
    }
}
