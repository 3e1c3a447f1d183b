/*
 * Loads a member's contact info and, when the group holds a non-empty remark for that member,
 * copies it into userGroupRemark before returning the info.
 */
package com.jallalia.lib.im

import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanFriend
import com.tencent.mars.xlog.Mloger

/**
 *
 * 对方备注
 */
internal suspend fun getGroupMemberInfoWithRemark(memberId: Long, mIMGroupManager: IMGroupManager,
																					 groupId: Long) = kotlin.run {
	// await suspends until the lookup finishes; if the info is null, the remark is still fetched
	// but not applied.
	val memberInfo = IMFriendsManager.getInstance().getContactInfoAsync(memberId).await().run {
		Mloger.e("成员信息----$this")
		mIMGroupManager.groupManager.getGroupMemberRemark(
			groupId, memberId)?.also {
			if (!TextUtils.isEmpty(it?.remark) && this != null) {
				userGroupRemark = it?.remark
			}
		}
		this
	}
	memberInfo
}
