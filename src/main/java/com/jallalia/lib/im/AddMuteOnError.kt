/*
 * Forwards the error code and message to the callback and ignores the JSON info.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

internal class AddMuteOnError(private val back: IMDataCallBack<String>) :
    (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, info: JsonElement?) = back.onError(errCode, errMsg)
}
