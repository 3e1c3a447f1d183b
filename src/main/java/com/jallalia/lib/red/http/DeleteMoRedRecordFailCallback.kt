/*
 * Relays a failure to back.onFail unchanged, except that data becomes null unless it is a
 * JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class DeleteMoRedRecordFailCallback(private val back: SocketDataBack<BeanBase>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
