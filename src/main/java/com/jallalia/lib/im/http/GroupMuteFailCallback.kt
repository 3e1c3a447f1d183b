/*
 * Forwards a failure code and message to SocketDataBack.onFail, keeping data only when it is a
 * JsonElement and otherwise passing null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GroupMuteFailCallback (private val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(code, errMsg,data as? JsonElement)
    }
}
