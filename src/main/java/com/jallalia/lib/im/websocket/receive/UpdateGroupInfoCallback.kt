/*
 * Applies fetched group info: it writes the member count and count-visibility setting to the group
 * manager, then posts an event about showing the member count.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.event.EventGroupMemberCountHide
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils

class UpdateGroupInfoCallback(private val groupId: Long) : IMDataCallBack<IMBeanGroup> {

    override fun onSuccess(obj: IMBeanGroup) {
        IMGroupManager.getInstance()
            .updateGroupInfo(
                groupId = obj.id,
                peopenum = obj.peoplenum,
                showGroupMemberCount = obj.showGroupMemberCount
            )
        // The event carries the constructor's groupId, while the update above uses obj.id.
        EventBusUtils.post(
            EventGroupMemberCountHide(groupId, obj.showGroupMember.toBoolean())
        )
    }

    /**
     * Errors are ignored, so no update or event happens.
     */
    override fun onError(errCode: Int, errMsg: String) {
    }
}
