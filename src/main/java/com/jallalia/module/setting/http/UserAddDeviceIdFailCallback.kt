/*
 * Relays a failed device-id request to the wrapped SocketDataBack's onFail callback.
 */
package com.jallalia.module.setting.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class UserAddDeviceIdFailCallback(
    private val back: SocketDataBack<*>,
) : Function3<Int, String, Any?, Unit> {
    override operator fun invoke(errCode: Int, errMsg: String, data: Any?) {
        // Non-JsonElement data is passed on as null; nothing happens if onFail is null.
        back.onFail?.invoke(errCode, errMsg, data as? JsonElement)
    }
}
