/*
 * Forwards status and cmd to back.onFail unchanged; obj is passed only as a JsonElement, otherwise
 * null.
 */
package com.jallalia.module.setting.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class UserSetPwdFailureHandler(
    private val back: SocketDataBack<*>
) : (Int, String, Any?) -> Unit {

    override fun invoke(status: Int, cmd: String, obj: Any?) {
        back.onFail?.invoke(status, cmd, obj as? JsonElement)
    }
}
