/*
 * Passes a socket failure on to the BeanVipLevelRanking callback with the same code and message.
 * The extra data is kept only when it is a JsonElement, otherwise null.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanVipLevelRanking

class GetFriendRankingFailHandler(private val back: SocketDataBack<BeanVipLevelRanking>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
