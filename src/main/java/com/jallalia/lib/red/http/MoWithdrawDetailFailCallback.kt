/*
 * Passes a failure's code and message on to the SocketDataBack's onFail; the data argument
 * survives only as a JsonElement, and any other value becomes null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoRecord
import kotlin.jvm.internal.Lambda

typealias failCallbackMoWithdrawDetailType = Function3<Int, String, Any?, Unit>
class MoWithdrawDetailFailCallback(private val back: SocketDataBack<BeanMoRecord>) : Lambda<Unit>(3), failCallbackMoWithdrawDetailType {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
