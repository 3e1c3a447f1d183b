/*
 * Passes socket failures to back.onFail, turning any payload that is not a JsonElement into null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class UpdateScreenshotPunishSocketFailCallback(
    private val back: SocketDataBack<Any?>,
) : (Int, String, Any?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: Any?) {
        back.onFail?.invoke(p1, p2, p3 as? JsonElement)
    }
}
