/*
 * Passes a failed device-setting change to the wrapped SocketDataBack's onFail callback.
 */
package com.jallalia.module.setting.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class ScreenChangeFailCallback(
    private val back: SocketDataBack<*>,
) : Function3<Int, String, Any?, Unit> {
    override operator fun invoke(errCode: Int, errMsg: String, data: Any?) {
        // Data reaches onFail only if it is a JsonElement, otherwise null; a null onFail skips the
        // call.
        back.onFail?.invoke(errCode, errMsg, data as? JsonElement)
    }
}
