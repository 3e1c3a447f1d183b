/*
 * Forwards a failed transfer query's code and message to back.onFail, dropping the extra argument;
 * nothing runs when onFail is unset.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanSxTransferInfo

class SxTransferQueryFailure(back: SocketDataBack<BeanSxTransferInfo>)
    : Function3<Int, String, Any?, Unit> {
    private val back: SocketDataBack<BeanSxTransferInfo>

    init {
        this.back = back
    }


    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.run {
            this(code, errMsg, null)
        }
    }
}
