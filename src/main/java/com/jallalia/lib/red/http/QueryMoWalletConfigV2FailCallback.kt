/*
 * Hands a failure's code and message to back.onFail without change.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletConfigV2

class QueryMoWalletConfigV2FailCallback(private val back: SocketDataBack<BeanWalletConfigV2>) :
        (Int, String, Any?) -> Unit {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // errData is kept only when it is a JsonElement; otherwise it is passed as null.
        back.onFail?.invoke(code, errMsg, errData as? JsonElement)
    }
}
