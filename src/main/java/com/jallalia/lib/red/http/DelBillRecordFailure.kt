package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import kotlin.jvm.functions.Function3

class DelBillRecordFailure(private val back: SocketDataBack) : Function3<Int, String, Any?, Unit> {
    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        // The payload is always dropped, so callers get only the code and message.
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
