/*
 * Error handler that discards the code, message and response and returns Unit.
 */
package com.jallalia.lib.im

import com.google.gson.JsonElement

internal object RefreshGroupInfoError : Function3<Int, String, JsonElement?, Unit> {
	override fun invoke(code: Int, msg: String, errorResponse: JsonElement?) = Unit
}
