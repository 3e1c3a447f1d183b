/*
 * Relays a failure's code and message to back.onFail as they are.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletConfig

class QueryMoWalletConfigFailCallback(private val back: SocketDataBack<BeanWalletConfig>) :
        (Int, String, Any?) -> Unit {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // The as? cast turns any errData that is not a JsonElement into null.
        back.onFail?.invoke(code, errMsg, errData as? JsonElement)
    }
}
