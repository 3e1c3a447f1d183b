/*
 * Passes a socket failure to back.onFail, keeping the payload only when it is a JsonElement and
 * otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * 失败回调
 */
class CloneGroupSyncFailCallback(private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, message: String, bsBean: Any?) {
        back.onFail?.invoke(code, message, bsBean.let { if (it is JsonElement) it else null })
    }
}
