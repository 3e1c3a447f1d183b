/*
 * Adapts a three-argument error callback to the SocketDataBack, passing code and errMsg through
 * and always replacing data with null.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSX

class SxCreateWithdrawErrorHandler(
    private val back: SocketDataBack<BeanSX>
) : (Int, String, Any?) -> Unit {

    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, null)
    }
}
