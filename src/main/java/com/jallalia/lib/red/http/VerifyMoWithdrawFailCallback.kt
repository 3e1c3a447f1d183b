/*
 * Forwards a socket failure's code and message to onFail, passing the payload only when it is a
 * JsonElement and null otherwise.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

internal class VerifyMoWithdrawFailCallback(
    private val back: SocketDataBack<BeanBase>
) : (Int, String, Any?) -> Unit {

    override fun invoke(i: Int, errMsg: String, o: Any?) {
        back.onFail?.invoke(i, errMsg, if (o is JsonElement) o else null)
    }
}
