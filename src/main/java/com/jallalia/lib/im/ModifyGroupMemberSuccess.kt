/*
 * On success, discards the BeanBase and reports an empty string to the callback.
 */
package com.jallalia.lib.im

import com.jallalia.lib.bean.BeanBase

class ModifyGroupMemberSuccess(private val callBack: IMDataCallBack<String>) : Function1<
	BeanBase, Unit> {
	override fun invoke(it: BeanBase) {
		callBack.onSuccess("")
	}
}
