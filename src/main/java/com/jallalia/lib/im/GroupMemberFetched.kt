/*
 * Handles a fetched member list by appending it to the shared accumulator, starting an IO job that
 * runs GroupMemberSaveTask on the whole list, then reporting the list to the callback.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.framework.extend.mLaunchJob
import kotlinx.coroutines.Dispatchers

internal class GroupMemberFetched(
    private val data: MutableList<IMBeanGroupMember>,
    private val callBack: IMDataCallBack<List<IMBeanGroupMember>>?,
    private val manager: IMGroupManager,
    private val groupId: Long,
) : (List<IMBeanGroupMember>?, String) -> Unit {
    override fun invoke(p1: List<IMBeanGroupMember>?, p2: String) {
        if (p1 != null) data.addAll(p1)
        mLaunchJob(Dispatchers.IO) {
            GroupMemberSaveTask(manager, groupId, data).invoke(this)
        }
        // onSuccess receives the same list object that was handed to the save task.
        callBack?.onSuccess(data)
    }
}
