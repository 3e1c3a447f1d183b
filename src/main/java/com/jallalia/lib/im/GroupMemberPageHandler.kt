/*
 * Processes one page of group members in a paged fetch loop, appending into one list shared across
 * pages. A full page of 500 or more calls getGroupMemberCycle for the next page with this same
 * list and callback; a shorter or null page ends the loop by storing group info with everything
 * gathered and reporting it.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroupMember

internal class GroupMemberPageHandler(
    private val data: MutableList<IMBeanGroupMember>,
    private val manager: IMGroupManager,
    private val groupId: Long,
    private val callBack: IMDataCallBack<List<IMBeanGroupMember>>?,
    private val pageNo: Int,
) : (List<IMBeanGroupMember>?, String) -> Unit {
    override fun invoke(p1: List<IMBeanGroupMember>?, p2: String) {
        if (p1 != null) {
            data.addAll(p1)
            // A page shorter than 500 is the last one; otherwise fetch the next page.
            if (p1.size < 500) {
                manager.updateGroupInfoAndMember(
                    groupId, data
                )
                callBack?.onSuccess(data)
            } else {
                // With pageNo 1 the next request asks for page 2, and the accumulated data carries
                // over.
                val index = pageNo.plus(1)
                manager.getGroupMemberCycle(
                    groupId, index, data, callBack
                )
            }
        } else {
            // A null page still stores and reports whatever earlier pages gathered.
            manager.updateGroupInfoAndMember(
                groupId, data
            )
            callBack?.onSuccess(data)
        }
    }
}
