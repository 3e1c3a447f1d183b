/*
 * Sends errCode and errMsg straight to back.onFail, keeping data only when it is a JsonElement,
 * otherwise null.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class GroupOnlineMembersFailure(
    private val back: SocketDataBack<Any?>
) : (Int, String, Any?) -> Unit {

    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, if (data is JsonElement) data else null)
    }
}
