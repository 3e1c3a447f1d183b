/*
 * Adapts a socket failure callback to back.onFail, forwarding the code and message and always
 * dropping the payload.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class DelBillRecordFailure(private val back: SocketDataBack<BeanBase>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
