/*
 * Relays a failure to back.onFail unchanged, except that data becomes null unless it is a
 * JsonElement.
 */
package com.jallalia.module.setting.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class SafeConfigFailCallback(
    private val back: SocketDataBack<*>
) : (Int, String, Any?) -> Unit{
    override fun invoke(code: Int, msg: String, data: Any?) {
        back.onFail?.invoke(code, msg, data as? JsonElement)
    }
}
