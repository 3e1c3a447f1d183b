/*
 * Forwards an unbind failure to back.onFail with its code and message, passing the extra data only
 * when it is a JsonElement, otherwise null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class UnbindBankErrorHandler(
    private val back: SocketDataBack<BeanBase>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
