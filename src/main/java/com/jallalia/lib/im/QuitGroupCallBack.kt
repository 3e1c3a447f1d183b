/*
 * Wraps a quit-group callback. On success it removes the group's stored renew entry, notifies the
 * caller, then calls delGroupById; errors pass straight through.
 */
package com.jallalia.lib.im

import com.jallalia.lib.utlis.cache.MMKVHelper

/**
 *
 * 退群成功，清除缓存
 */
class QuitGroupCallBack(
	private val callBack: IMDataCallBack<Long>, private val groupId: Long,
	private val manager: IMGroupManager,
) : IMDataCallBack<Long> {
	override fun onSuccess(obj: Long) {
		MMKVHelper.removeSuperGroupRenew(groupId)
		callBack.onSuccess(obj)
		manager.delGroupById(groupId)
	}

	override fun onError(errCode: Int, errMsg: String) {
		callBack.onError(errCode, errMsg)
	}
}
