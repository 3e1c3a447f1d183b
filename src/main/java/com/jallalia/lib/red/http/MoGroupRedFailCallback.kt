/*
 * Passes a socket failure's code and message to the SocketDataBack's onFail hook. The payload is
 * forwarded only when it is a JsonElement and becomes null otherwise.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanCreateRedPacket

class MoGroupRedFailCallback(private val back: SocketDataBack<BeanCreateRedPacket>): (Int, String, Any?) -> Unit  {

    override fun invoke(code: Int, errMsg: String, o: Any?) {
        back.onFail?.invoke(code, errMsg, o as? JsonElement)
    }
}
