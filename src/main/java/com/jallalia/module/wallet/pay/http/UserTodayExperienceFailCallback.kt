/*
 * Forwards socket failures to back.onFail for requests that expect a String result.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class UserTodayExperienceFailCallback(private val back: SocketDataBack<String>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(code: Int, errMsg: String, errData: Any?) {
        // Error data is kept only when it is a JsonElement.
        back.onFail?.invoke(code, errMsg, if (errData is JsonElement) errData else null)
    }
}
