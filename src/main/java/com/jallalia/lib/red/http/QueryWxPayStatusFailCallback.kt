/*
 * Delivers failures to back.onFail, keeping the code and message as given.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanOrderStatus

class QueryWxPayStatusFailCallback(private val back: SocketDataBack<BeanOrderStatus>) :
        (Int, String, Any?) -> Unit {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // Error data that is not a JsonElement is replaced by null.
        back.onFail?.invoke(code, errMsg, errData as? JsonElement)
    }
}
