/*
 * Relays a socket failure to the record-list SocketDataBack's onFail; code and errMsg pass
 * through, and non-JsonElement data becomes null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanRedPacketRecordList

class RedPacketRecordFailCallback(private val back: SocketDataBack<BeanRedPacketRecordList>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, if (data is JsonElement) data else null)
    }
}
