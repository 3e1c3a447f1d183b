/*
 * Error lambda that passes the error code and message to the callback; the JSON element is
 * discarded.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

internal class AddManagerOnError(private val back: IMDataCallBack<String>) :
    (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, jsonElement: JsonElement?) = back.onError(errCode, errMsg)
}
