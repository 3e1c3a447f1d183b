/*
 * Forwards a failed record-packet request to back.onFail with the same code and description. It
 * passes the payload only if it is a JsonElement and null for everything else, such as a plain
 * String.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoRedRecode

class RecordPacketByMonthFailureCallback(
    private val back: SocketDataBack<BeanMoRedRecode>,
) : (Int, String, Any?) -> Unit {
    override fun invoke(rspCode: Int, rspDesc: String, obj: Any?) {
        back.onFail?.invoke(rspCode, rspDesc, if (obj is JsonElement) obj else null)
    }
}
