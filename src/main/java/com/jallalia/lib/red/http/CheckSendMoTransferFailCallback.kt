/*
 * Relays a socket failure to the transfer callback's onFail, keeping the payload only when it is a
 * JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class CheckSendMoTransferFailCallback constructor(
    private val back: SocketDataBack<BeanMoWalletOrder>,
) : Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
