/*
 * Hands a socket failure on to onFail, turning request parameters that are not a JsonElement into
 * null.
 */
package com.jallalia.module.setting.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * 失败
 */
class IndexReportFail(private val back: SocketDataBack<*>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(errCode: Int, errMsg: String, reqParams: Any?) {
        back.onFail?.invoke(errCode, errMsg, reqParams as? JsonElement)
    }
}
