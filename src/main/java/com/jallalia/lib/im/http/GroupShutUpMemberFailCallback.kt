/*
 * Passes the failure code and message straight to onFail. Data is narrowed to JsonElement, with
 * anything else becoming null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GroupShutUpMemberFailCallback (private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg,data as? JsonElement)
    }
}
