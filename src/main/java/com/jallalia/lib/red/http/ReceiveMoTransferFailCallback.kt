/*
 * Forwards a failure's code and message unchanged to back.onFail, passing data along only when it
 * is a JsonElement and null otherwise.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class ReceiveMoTransferFailCallback(private val back: SocketDataBack<BeanBase>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code,
            errMsg,
            if (data is JsonElement) data else null)
    }
}
