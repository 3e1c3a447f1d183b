/*
 * Forwards a world ranking request failure's code and message to onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanVipLevelRanking

/**
 * 【业务】世界排行 (请求失败)
 */
class WorldRankingFailHandler(private val back: SocketDataBack<BeanVipLevelRanking>) : (Int, String, Any?) -> Unit {
    override fun invoke(t: Int, u: String, v: Any?) {
        // Only a JsonElement payload is kept; any other value, null included, becomes null.
        back.onFail?.invoke(t, u, v as? JsonElement)
    }
}
