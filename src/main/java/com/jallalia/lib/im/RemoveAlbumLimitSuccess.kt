/*
 * Reports success with an empty string and ignores the returned data and message.
 */
package com.jallalia.lib.im

/**
 * 解除相册限制成功
 */
class RemoveAlbumLimitSuccess(private val back: IMDataCallBack<String>) : Function2<Any?,
	String, Unit> {
	override fun invoke(data: Any?, msg: String) {
		back.onSuccess("")
	}
}
