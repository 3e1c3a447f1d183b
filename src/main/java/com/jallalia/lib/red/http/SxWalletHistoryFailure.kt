/*
 * Sends a wallet history failure's code and message on to back.onFail, with null in place of
 * extra.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxBill

class SxWalletHistoryFailure(private val back: SocketDataBack<List<BeanSxBill>>): Function3<Int, String, Any?, Unit> {
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.run {
            this(code, errMsg, null)
        }
    }
}
