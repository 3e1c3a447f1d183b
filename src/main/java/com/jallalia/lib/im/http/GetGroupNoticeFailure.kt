/*
 * Passes group-notice failures to onFail, keeping the body only when it is a JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GetGroupNoticeFailure(private val back: SocketDataBack<Any?>):(Int, String, Any?)->Unit{
    override fun invoke(errNo: Int, errMsg: String, body: Any?) {
        back.onFail?.invoke(errNo,errMsg,(body as? JsonElement))
    }
}
