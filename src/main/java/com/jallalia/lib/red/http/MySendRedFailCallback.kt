/*
 * Hands a failure's code and message to the SocketDataBack's onFail; data is kept only if it is a
 * JsonElement, otherwise onFail gets null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMyReceiveRed
import kotlin.jvm.internal.Lambda

typealias failCallbackMySendRed = Function3<Int, String, Any?, Unit>
class MySendRedFailCallback(private val back: SocketDataBack<BeanMyReceiveRed>) : Lambda<Unit>(3), failCallbackMySendRed {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
