/*
 * Forwards a socket error's code and message to onFail, keeping the extra data only when it is a
 * JsonElement and passing null otherwise.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class SetOrResetPayPwdCheckErrorCallback(private val back: SocketDataBack<BeanBase>) :
    (Int, String, Any?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(p1, p2, p3 as? JsonElement)
    }
}
