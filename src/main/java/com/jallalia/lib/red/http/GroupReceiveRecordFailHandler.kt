/*
 * Passes a socket request failure on to back.onFail unchanged, except that the payload becomes
 * null unless it is a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.GroupReceiveInfo

class GroupReceiveRecordFailHandler(
    val back: SocketDataBack<GroupReceiveInfo>
) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, message: String, data: Any?) {
        back?.onFail?.invoke(code, message, if (data is JsonElement) data else null)
    }

}
