/*
 * Forwards the error code and message to the callback and ignores errorResponse.
 */
package com.jallalia.lib.im

class ModifyGroupMemberError(private val callBack: IMDataCallBack<String>) : Function3<Int,
	String,
	Any, Unit> {
	override fun invoke(code: Int, msg: String, errorResponse: Any) {
		callBack.onError(code, msg)
	}
}
