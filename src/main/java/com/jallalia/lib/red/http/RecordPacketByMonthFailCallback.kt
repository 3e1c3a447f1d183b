/*
 * Relays an error code and message to onFail unchanged and always supplies null in place of the
 * data argument.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxBill

class RecordPacketByMonthFailCallback(private val back: SocketDataBack<List<BeanSxBill>>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
