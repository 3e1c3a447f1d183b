/*
 * Forwards code and errMsg to the BeanWalletPhone callback's onFail; data reaches it only as a
 * JsonElement, anything else as null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletPhone

class SendMoBankSmsFailCallback(private val back: SocketDataBack<BeanWalletPhone>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
