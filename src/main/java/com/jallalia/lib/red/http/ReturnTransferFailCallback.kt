/*
 * Sends an error code and message on to onFail and always drops the data argument in favour of
 * null.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSX

class ReturnTransferFailCallback(private val back: SocketDataBack<BeanSX>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
