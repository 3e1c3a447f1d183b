/*
 * Forwards a failed unreceived-coins request to back.onFail with its code and message, always
 * passing null as data.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanUnreceivedCoinsRed

class UnreceivedGroupCoinsRedErrorHandler(
    private val back: SocketDataBack<List<BeanUnreceivedCoinsRed>>
) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, null)
    }
}
