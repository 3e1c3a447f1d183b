/*
 * Sends a failure on to the SocketDataBack onFail callback, passing the body only when it is a
 * JsonElement and null otherwise.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

internal class SetContactMuteFailHandler(
    private val back: SocketDataBack<Any?>
) : Function3<Int, String, Any?, Unit> {

    override fun invoke(errCode: Int, cmdOp: String, body: Any?) {
        back.onFail?.invoke(errCode, cmdOp, body as? JsonElement)
    }

}
