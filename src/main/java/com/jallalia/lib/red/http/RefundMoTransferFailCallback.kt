/*
 * Passes refund failures to back.onFail unchanged, except that data is dropped to null unless it
 * is a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class RefundMoTransferFailCallback(private val back: SocketDataBack<BeanBase>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
