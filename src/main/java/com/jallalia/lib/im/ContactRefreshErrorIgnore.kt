/*
 * A shared error handler that discards the code, message and payload.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

object ContactRefreshErrorIgnore : (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, msg: String, data: JsonElement?) {
        // ignore
    }
}
