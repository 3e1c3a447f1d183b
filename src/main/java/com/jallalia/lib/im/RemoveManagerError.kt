/*
 * Passes the error code and message on to the callback and drops the response body.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

class RemoveManagerError(private val back: IMDataCallBack<String>) : Function3<Int,
	String,
	JsonElement?, Unit> {
	override fun invoke(code: Int, msg: String, errorResponse: JsonElement?) {
		back.onError(code, msg)
	}
}
