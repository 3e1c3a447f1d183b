/*
 * Passes failure code and message to back.onFail, narrowing the payload to JsonElement or null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class UserBubbleFailHandler(val back: SocketDataBack<Any?>) : (Int, String, Any?) -> Unit {
    override fun invoke(code: Int, errMsg: String, o: Any?) {
        back.onFail?.invoke(code, errMsg, o as? JsonElement)
    }
}
