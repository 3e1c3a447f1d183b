/*
 * Passes a wallet update failure's code and message to back.onFail, dropping extra; a null onFail
 * makes this a no-op.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSXWalletInfo

class SxUpdateWalletFailure(private val back: SocketDataBack<BeanSXWalletInfo>): Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.run {
            this(code, errMsg, null)
        }
    }
}
