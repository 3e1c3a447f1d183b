/*
 * Forwards failures to back.onFail unchanged except for errData.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class QueryMoRedRecordFailCallback(private val back: SocketDataBack<BeanBase>) :
        (Int, String, Any?) -> Unit {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // Error data that is not a JsonElement, including null, is passed on as null.
        back.onFail?.invoke(code, errMsg, errData as? JsonElement)
    }
}
