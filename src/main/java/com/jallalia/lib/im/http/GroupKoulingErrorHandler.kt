package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

/**
 * 返回错误
 * @property back [SocketDataBack]
 * @constructor
 */
class GroupKoulingErrorHandler(
    private val back: SocketDataBack<Any?>,
) : Function3<Int, String, Any?, Unit> {

    /**
     * Invoke
     *
     * @param code Int
     * @param msg String
     * @param obj Any?
     */
    override fun invoke(code: Int, msg: String, obj: Any?) {
        // 错误码描述
        back.onFail?.invoke(code, msg, obj as? JsonElement)
    }
}
