/*
 * Sends a socket failure's code and message on to onFail. A payload that is not a JsonElement is
 * replaced by null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class RechargeFailCallback(private val back: SocketDataBack<BeanMoWalletOrder>): (Int, String, Any?) -> Unit  {

    override fun invoke(code: Int, errMsg: String, o: Any?) {
        back.onFail?.invoke(code, errMsg, o as? JsonElement)
    }
}
