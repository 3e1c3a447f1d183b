/*
 * Forwards a three-argument failure callback to the onFail of a SocketDataBack that carries a list
 * of BeanLiangGroup.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanLiangGroup
import kotlin.jvm.functions.Function3

class GetLiangListFailureHandler(private val back: SocketDataBack<List<BeanLiangGroup>>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(status: Int, errMsg: String, data: Any?) {
        // Data that is not a JsonElement arrives at onFail as null, and nothing happens if onFail
        // is unset.
        back.onFail?.invoke(status, errMsg, data as? JsonElement)
    }
}
