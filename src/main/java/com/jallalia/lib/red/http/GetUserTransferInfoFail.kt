/*
 * Passes a failure's code and message to back.onFail and always drops the payload; if onFail is
 * null, nothing happens.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanUserTransferInfo

class GetUserTransferInfoFail(
        private val back: SocketDataBack<BeanUserTransferInfo>
) : (Int, String, Any?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
