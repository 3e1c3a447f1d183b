package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroupMember
import kotlinx.coroutines.CoroutineScope

/**
 * Stores a fetched member list of a group: the members, the group's member and manager ids and its
 * cache (IMGroupManager.updateGroupInfoAndMember). Run from the scope that fetched them.
 */
internal class GroupMemberSaveTask(
    private val manager: IMGroupManager,
    private val groupId: Long,
    private val data: List<IMBeanGroupMember>
) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        manager.updateGroupInfoAndMember(groupId, data)
    }
}
