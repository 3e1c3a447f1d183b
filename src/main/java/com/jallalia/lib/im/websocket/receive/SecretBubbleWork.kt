/*
 * Acts as the callback passed to getUserBubbleId by SecretAcceptWork and writes one greeting text
 * row once the bubble id arrives. Its content is a MsgText built from im_i_am1 and the nickname in
 * friendInfo, serialised to JSON. That nickname is null when the lookup found nothing.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsDataFriends
import com.jallalia.utlis.Utils

/**
 * Stores a text bubble for the new friend, whose id serves as sender,
 * message and contact id, using the given bubble id.
 */
class SecretBubbleWork(
    private val imBeanFriend: IMBeanFriend,
    private val data: WsDataFriends,
    private val friendInfo: IMBeanFriend?
) : (Int) -> Unit {
    override fun invoke(bubbleId: Int) {
        // The same friendId fills the sender, message and contact ids, while the date and token
        // come from the push.
        val message = IMBeanMessage(
            senderId = imBeanFriend.friendId,
            msgId = imBeanFriend.friendId,
            contactId = imBeanFriend.friendId,
            chatType = IMConversationType.Single,
            content = JsonUtils.getJsonStr(
                MsgText(
                    Utils.getContext().getString(R.string.im_i_am1, friendInfo?.nickname),
                    ""
                )
            ),
            createTag = false,
            type = IMElemType.TextNew,
            date = data.date,
            status = SendStatus.sendSuss,
            read = 1,
            token = data.token,
            bubble_id = bubbleId
        )
        // Unlike FriendAcceptWork, this row is neither posted on the event bus nor saved as the
        // conversation's last message, and the returned database id is discarded.
        IMManagerExt.getInstance().messageManager.createMessage(message)
    }
}
