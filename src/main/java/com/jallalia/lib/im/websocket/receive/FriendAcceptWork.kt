/*
 * Turns a friend-accept push into two stored chat rows and then notifies the caller. It reads the
 * sender's friend info once, picks a branch from the profile and apply fields, and writes each row
 * through the message manager. Each row is posted on the event bus, except one case in the first
 * branch. The second row of each branch is dated 50 ms after the first, so a push dated 1000 gives
 * rows at 1000 and 1050.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.model.WsDataFriends
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.Utils
import kotlin.concurrent.thread

/**
 * Stores the messages for a friend-accept push:
 *  - without nickname, icon and apply message: a system "we are friends" row,
 *    then a text bubble 50 ms later (posted only for content type 20),
 *  - otherwise: the apply message (or a text bubble when it is empty),
 *    then a system greeting row 50 ms later.
 * Finally runs [onBack] on a worker thread.
 */
class FriendAcceptWork(
    private val data: WsDataFriends,
    private val makeMsg: MakeMsg,
    private val onBack: MakeMsg.OnMsgBack
) : () -> Unit {
    override fun invoke() {
        // Looked up before branching. The result may be null, and its nickname then reaches the
        // greeting string as null.
        val friendBeanInfo = IMFriendsManager.getInstance().getFriendInfo(data.senderid.toLong())
        // All three fields must be null or empty to take this branch. Any one of them present
        // selects the second branch.
        if (data.nickname.isNullOrEmpty() && data.usericon.isNullOrEmpty() && data.applyMsg.isNullOrEmpty()) {
            val imBeanMessages = IMBeanMessage(
                senderId = data.senderid.toLong(),
                contactId = data.senderid.toLong(),
                chatType = IMConversationType.Single,
                content = SystemMsgUtils.getMsg(
                    Utils.getContext().getString(R.string.im_we_are_friend)
                ),
                createTag = false,
                type = IMElemType.System,
                date = data.date,
                status = SendStatus.sendSuss,
                read = 1
            )
            // The database id from createMessage is set on the bean before it is posted, so
            // subscribers receive it with dbId filled in.
            imBeanMessages.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessages)
            EventBusUtils.post(imBeanMessages)
            // Unlike the system row above, this row carries the push's msgId, token and bubble id.
            val imBeanMessages2 = IMBeanMessage(
                senderId = data.senderid.toLong(),
                msgId = data.msgId,
                contactId = data.senderid.toLong(),
                chatType = IMConversationType.Single,
                content = JsonUtils.getJsonStr(
                    MsgText(
                        Utils.getContext().getString(R.string.im_i_am1, friendBeanInfo?.nickname),
                        ""
                    )
                ),
                createTag = false,
                type = IMElemType.TextNew,
                date = data.date + 50,
                status = SendStatus.sendSuss,
                read = 1,
                token = data.token,
                bubble_id = data.bubbleId
            )
            // This text row, not the system row, becomes the conversation's last message. It is
            // saved before createMessage runs and before its dbId is assigned.
            makeMsg.saveConversationLastMsg(imBeanMessages2)
            imBeanMessages2.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessages2)
            // The row is stored for any content type, but only content type 20 notifies
            // subscribers of it.
            if (data.contentType == 20) {
                EventBusUtils.post(imBeanMessages2)
            }
        } else {
            // A non-empty apply message becomes a plain Text row holding the raw string. Otherwise
            // the same TextNew greeting as the first branch is built, dated data.date rather than
            // 50 ms later.
            val imBeanMessages =
                if (!data.applyMsg.isNullOrEmpty()) IMBeanMessage(
                    senderId = data.senderid.toLong(),
                    msgId = data.msgId,
                    contactId = data.senderid.toLong(),
                    chatType = IMConversationType.Single,
                    content = data.applyMsg.toString(),
                    createTag = false,
                    type = IMElemType.Text,
                    date = data.date,
                    status = SendStatus.sendSuss,
                    read = 1,
                    bubble_id = data.bubbleId
                ) else
                    IMBeanMessage(
                        senderId = data.senderid.toLong(),
                        msgId = data.msgId,
                        contactId = data.senderid.toLong(),
                        chatType = IMConversationType.Single,
                        content = JsonUtils.getJsonStr(
                            MsgText(
                                Utils.getContext().getString(R.string.im_i_am1, friendBeanInfo?.nickname),
                                ""
                            )
                        ),
                        createTag = false,
                        type = IMElemType.TextNew,
                        date = data.date,
                        status = SendStatus.sendSuss,
                        read = 1,
                        token = data.token,
                        bubble_id = data.bubbleId
                    )
            imBeanMessages.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessages)
            EventBusUtils.post(imBeanMessages)
            // Here the last message is saved after insertion and posting, the reverse of the order
            // in the first branch.
            makeMsg.saveConversationLastMsg(imBeanMessages)
            // In this branch the system row comes second, so the text row keeps the push date and
            // the system row gets date + 50.
            val systemMsg = IMBeanMessage(
                senderId = data.senderid.toLong(),
                contactId = data.senderid.toLong(),
                chatType = IMConversationType.Single,
                content = SystemMsgUtils.getMsg(
                    Utils.getContext().getString(R.string.im_greeting_account)
                ),
                createTag = false,
                type = IMElemType.System,
                date = data.date + 50,
                status = SendStatus.sendSuss,
                read = 1
            )
            systemMsg.dbId = IMManagerExt.getInstance().messageManager.createMessage(systemMsg)
            EventBusUtils.post(systemMsg)
        }
        // Starts a fresh thread that runs the callback with no delay, after every row above has
        // been written.
        thread(block = ImmediateFriendBack(onBack, data))
    }
}
