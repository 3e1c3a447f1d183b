/*
 * Adapts a three-argument failure callback to a SocketDataBack, passing code and message through
 * unchanged.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * 长链推送消息解析的失败回调
 */
class TimedMsgFailureCallback(
    private val back: SocketDataBack<Any?>
) : Function3<Int, String, Any?, Unit> {
    override fun invoke(i: Int, msg: String, o: Any?) {
        // Non-JSON payloads reach onFail as null.
        back.onFail?.invoke(i, msg, if (o is JsonElement) o else null)
    }
}
