/*
 * Forwards a bind-card failure to back.onFail with its code and message, and with data only when
 * it is a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoBindCard

class BindBankOnFailure(back: SocketDataBack<BeanMoBindCard>) : Function3<Int, String, Any?, Unit> {
    private val back = back

    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, (data as? JsonElement))
    }
}
