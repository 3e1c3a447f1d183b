package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatTimerClear
import com.jallalia.im.basic.event.EventSingleDestroy
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.utlis.EventBusUtils

/**
 * When the friend is known, stores its destroy setting for the contact,
 * posts EventSingleDestroy and then EventChatTimerClear with the time
 * from [json] (0 when absent).
 */
class DestroyDataWork(
    private val contactId: Long,
    private val type: IMConversationType,
    private val json: SystemMsg.sysSingleTimerClear
) : (IMBeanFriend?, String) -> Unit {
    override fun invoke(imBeanFriend: IMBeanFriend?, str: String) {
        // A null friend does nothing, with no status update and no events. str is never read.
        if (imBeanFriend != null) {
            IMFriendsManager.getInstance().updateFriendStatus(
                contactId,
                destroy = imBeanFriend.destroy
            )
            EventBusUtils.post(EventSingleDestroy(contactId, type, imBeanFriend.destroy))
            // Posted after EventSingleDestroy. A null time becomes 0.
            EventBusUtils.post(EventChatTimerClear(contactId, json.time ?: 0))
        }
    }
}
