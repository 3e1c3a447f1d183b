/*
 * Builds a group's member list by reading the group, loading contacts for its member ids, and
 * merging each contact with its per-group remark, friend remark and manager flag into an
 * IMBeanGroupMember. A null groupId yields null instead of a list.
 */
package com.jallalia.lib.im

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanGroupMember

internal suspend fun getGroupMemberByCache(
    manager: IMGroupManager,
    groupId: Long?,
): List<IMBeanGroupMember>? {
    return if (groupId != null) {
        val group = manager.getGroupInfoById(groupId)
        // A missing group or memberIds gives an empty id string, which is still passed to both
        // lookups.
        val ids = group?.memberIds?.joinToString(",") ?: ""
        val members = IMFriendsManager.instance.getContactByIdList(ids)
        val remarkList =
            manager.groupManager.getGroupMemberRemarkByContactIds(groupId, ids)
        // Keyed by contactId; if two remarks share one contactId, associateBy keeps the last.
        val remarkMap = remarkList.associateBy { it.contactId }
        members.map { contact ->
            val remark = remarkMap[contact.friendId]
            // isManager compares the id's decimal string with each comma-split manager id, and is
            // false when the group is missing.
            IMBeanGroupMember(
                id = contact.friendId,
                nickname = contact.nickname,
                account = contact.account,
                remark = remark?.remark ?: "",
                friendRemark = if (!TextUtils.isEmpty(contact.remark)) {
                    contact.remark
                } else {
                    ""
                },
                userIcon = contact.avatar,
                isManager = group?.mangerIds?.split(",")?.contains(contact.friendId.toString()) ?: false
            )
        }.toMutableList()
    } else {
        null
    }
}
