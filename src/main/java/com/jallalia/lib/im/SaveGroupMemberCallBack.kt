/*
 * On success, posts a name-refresh event for the group with an empty name and a
 * conversation-refresh event with 0; the member list itself is not read.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventGroupNameRefresh
import com.jallalia.lib.utlis.EventBusUtils

/**
 *
 * 群成员回调
 */
class SaveGroupMemberCallBack(private val group: IMBeanGroup) : IMDataCallBack<List<IMBeanGroupMember>> {
	override fun onSuccess(obj: List<IMBeanGroupMember>) {
		EventBusUtils.post(EventGroupNameRefresh(group.id, ""))
		EventBusUtils.post(EventConversationRefresh(0))
	}

	/**
	 * Nothing happens on error: no event is posted and nothing is reported.
	 */
	override fun onError(errCode: Int, errMsg: String) {

	}

}
