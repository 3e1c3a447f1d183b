/*
 * Forwards the failure code and message to the callback; the JSON response is not used.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

/**
 * 解除相册限制失败
 */
class RemoveAlbumLimitError(private val back: IMDataCallBack<String>) : Function3<Int,
	String, JsonElement?, Unit> {
	override fun invoke(code: Int, msg: String, response: JsonElement?) {
		back.onError(code, msg)
	}
}
