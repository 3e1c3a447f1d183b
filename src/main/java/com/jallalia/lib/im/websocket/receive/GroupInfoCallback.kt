/*
 * Receives fetched group info, copies its super-account fields into the group manager's cache,
 * then posts a conversation refresh. When a chat is open and its id equals the contact this
 * callback was built for, it also posts a group-name refresh with an empty name. Errors are
 * ignored.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.event.EventGroupNameRefresh
import com.jallalia.im.basic.event.EventUpdateConversation
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils

class GroupInfoCallback(
    private val contactId: Long
) : IMDataCallBack<IMBeanGroup> {
    override fun onSuccess(obj: IMBeanGroup) {
        IMGroupManager.getInstance().updateGroupInfo(
            obj.id,
            account = obj.superAccount,
            superTag = obj.superTag,
            superExpired = obj.superExpired
        )
        EventBusUtils.post(EventUpdateConversation)
        if (IMConfig.ISCHAT) {
            val chatid = IMConfig.CHATID
            val isSameChat = chatid != null && chatid == contactId
            if (isSameChat) {
                EventBusUtils.post(
                    EventGroupNameRefresh(
                        obj.id,
                        ""
                    )
                )
            }
        }
    }

    override fun onError(errCode: Int, errMsg: String) {

    }

}
