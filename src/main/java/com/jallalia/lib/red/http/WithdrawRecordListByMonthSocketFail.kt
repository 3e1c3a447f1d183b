/*
 * Hands a socket failure for the monthly withdraw record request to back.onFail, forwarding the
 * payload only when it is a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoRecord

/** 根据月份获取提现记录  */
internal class WithdrawRecordListByMonthSocketFail(private val back: SocketDataBack<List<BeanMoRecord>>) :
    Function3<Int, String, Any?, Unit> {
    override fun invoke(errorCode: Int, errorMsg: String, data: Any?) {
        back.onFail?.invoke(
            errorCode,
            errorMsg,
            if (data is JsonElement) data else null
        )
    }
}
