/*
 * Suspend task that writes the given members into the manager for one group, then refreshes that
 * group's cached info with the current server time as changeTime.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.CoroutineScope

internal class GroupMemberInfoRefresher(
    private val manager: IMGroupManager,
    private val groupId: Long,
    private val data: List<IMBeanGroupMember>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        manager.updateGroupInfoAndMember(groupId, data)
        Mloger.e("[addGroupMemberInfo]updateGroupInfoByCache changeTime:${TimeUtils.getServerMillis()}")
        // Reads server time a second time, so the logged value and the stored changeTime may
        // differ.
        manager.updateGroupInfoByCache(
            groupId,
            changeTime = TimeUtils.getServerMillis()
        )
    }
}
