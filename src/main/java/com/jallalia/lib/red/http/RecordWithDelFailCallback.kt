/*
 * Hands an error code and message to onFail and passes null instead of the data argument.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class RecordWithDelFailCallback(private val back: SocketDataBack<BeanBase>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
