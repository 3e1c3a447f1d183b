/*
 * Forwards a failure's code and message to the SocketDataBack's onFail; the extra data goes along
 * only if it is a JsonElement, otherwise it is passed as null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoTransferUser
import kotlin.jvm.internal.Lambda

typealias failCallbackMoTransferUserInfo = Function3<Int, String, Any?, Unit>
class MoTransferUserInfoFailCallback(private val back: SocketDataBack<BeanMoTransferUser>) : Lambda<Unit>(3), failCallbackMoTransferUserInfo {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg, data as? JsonElement)
    }
}
