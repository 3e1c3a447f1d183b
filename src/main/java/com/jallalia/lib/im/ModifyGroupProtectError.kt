/*
 * Passes the error code and message on to the callback; the JSON response, which may be null, is
 * ignored.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

class ModifyGroupProtectError(private val callBack: IMDataCallBack<String>) : Function3<Int,
	String,
	JsonElement?, Unit> {
	override fun invoke(errCode: Int, errMsg: String, response: JsonElement?) {
		callBack.onError(errCode, errMsg)
	}
}
