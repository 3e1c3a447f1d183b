/*
 * Adapts an error handler to onError, passing the code and message and dropping the payload.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

class DelFriendByIdErrorCallback(
    private val callBack: IMDataCallBack<String>,
) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, data: JsonElement?) {
        callBack.onError(errCode, errMsg)
    }
}
