package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.BeanSecretRec
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventRefreshContact
import com.jallalia.im.basic.event.EventRefreshSecret
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.model.WsDataFriends
import com.jallalia.lib.utlis.EventBusUtils
import kotlin.concurrent.thread

/**
 * Handles a secret-chat push after refreshing the secret and contact views:
 *
 *  - **type 1**: marks the apply accepted, saves the conversation record when
 *     online, deletes the greetings of the sender, stores a text bubble once
 *     the bubble id is known, then runs [onBack].
 *  - **otherwise**: refreshes the conversations and runs [onBack] after a
 *     1 s delay on a worker thread.
 */
class SecretAcceptWork(
    private val imBeanFriend: IMBeanFriend,
    private val data: WsDataFriends,
    private val secretRec: BeanSecretRec,
    private val isOffline: Boolean,
    private val makeMsg: MakeMsg,
    private val onBack: MakeMsg.OnMsgBack?
) : () -> Unit {
    override fun invoke() {
        // Both refresh events go out before the type check, so every push type refreshes these
        // views.
        EventBusUtils.post(EventRefreshSecret(imBeanFriend.friendId))
        EventBusUtils.post(EventRefreshContact(imBeanFriend.friendId))
        val friendInfo = IMFriendsManager.getInstance().getFriendInfo(data.senderid.toLong())
        if (secretRec.type == 1) {
            IMManagerExt.getInstance().friendsManager.updateFriendApplyStatus(
                data.senderid.toLong(),
                2,
                0
            )
            // Offline delivery skips the conversation record. The online call passes isSelf =
            // false explicitly.
            if (!isOffline) {
                makeMsg.saveConversationRecordWithAddUnRead(
                    data.senderid.toLong(),
                    IMConversationType.Single,
                    data.token,
                    date = data.date,
                    isSelf = false
                )
            }
            IMManagerExt.getInstance().greetMsgManager.deleteGreetByContactId(data.senderid.toLong())
            // onBack below runs as soon as this call returns, whether or not SecretBubbleWork has
            // run yet.
            IMFriendsManager.getInstance().getUserBubbleId(
                imBeanFriend.friendId,
                SecretBubbleWork(imBeanFriend, data, friendInfo)
            )
            onBack?.onResult(
                null,
                data.senderid.toLong(),
                data.date
            )
        } else {
            EventBusUtils.post(EventConversationRefresh(0))
            // Unlike type 1, the reply is delayed 1000 ms on a new thread, after the conversation
            // refresh.
            thread(block = DelayedSecretBack(onBack, data))
        }
    }
}
