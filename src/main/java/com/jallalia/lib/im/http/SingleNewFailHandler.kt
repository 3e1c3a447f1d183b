/*
 * Hands a failed new-message request's code and message to onFail, keeping only a JsonElement
 * payload.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * 单人聊天新消息-失败回调
 */
class SingleNewFailHandler(private val back : SocketDataBack<Any?>) : Function3<Int, String, Any?, Unit> {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(p1,p2,p3 as? JsonElement)
    }
}
