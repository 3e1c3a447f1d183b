/*
 * Relays a wallet creation failure to back.onFail with the same code and message and a null extra
 * value.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanOpenWallter

class SxWalletCreateFailure(private val back: SocketDataBack<BeanOpenWallter>): Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.run {
            this(code, errMsg, null)
        }
    }
}
