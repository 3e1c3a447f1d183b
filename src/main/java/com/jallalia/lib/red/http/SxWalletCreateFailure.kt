package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack

class SxWalletCreateFailure(private val back: SocketDataBack): Function3<Int, String, Any?, Unit> {
    /**
     * Relays code and errMsg to onFail with extra discarded. Does nothing when onFail is unset.
     */
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.run {
            this(code, errMsg, null)
        }
    }
}
