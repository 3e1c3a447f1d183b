/*
 * Sends a failed delete request to back.onFail unchanged, except that a payload that is not a
 * JsonElement becomes null.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase

class RedRecordWithDelFailureCallback(
    private val back: SocketDataBack<BeanBase>,
) : (Int, String, Any?) -> Unit {
    override fun invoke(rspCode: Int, rspDesc: String, obj: Any?) {
        back.onFail?.invoke(rspCode, rspDesc, if (obj is JsonElement) obj else null)
    }
}
