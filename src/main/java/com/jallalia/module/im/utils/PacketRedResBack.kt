package com.jallalia.module.im.utils

import android.content.Context
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.red.IPacketRedResBack
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanTransfer
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.chat.GroupRedEnableMemberActivity

/**
 * The chat side of the wallet's results: a paid transfer goes into the chat as a transfer message, a transfer
 * received or refunded updates the stored one (and tells the sender), an opened red packet updates its message.
 * Handed to WalletClient and WalletClientV2 when the user signs in (IMLifecycle.onAccountLogin).
 */
class PacketRedResBack : IPacketRedResBack {

    private val myId get() = UserInfoUtils.getInstance().userId ?: 0L

    override fun openCoinsRedSuss(status: BeanRedStatusInfo) {
        val chatId = when {
            status.type == IMConversationType.Group.type -> status.groupId
            status.senderId == myId -> status.receiverId
            else -> status.senderId
        }
        updateRedMsgInfo(chatId, status.senderId, status.redNo, status.status, status.hadGrabRp, status.hasLeft)
    }

    override fun onTransferGetOrRef(sId: Long, no: String, status: Int, rName: String, amount: Int,
                                    isNew: Boolean, isNeedSend: Boolean, isMoTransfer: Boolean) {
        refresh(IMManagerExt.getInstance().messageManager.updateTransferMsgStatus(no, sId, status))
        // the receipt or refund goes to the other party as a message of its own
        if (isNeedSend) ChatMsgSendProxy.getInstance().sendTransfer(sId, IMConversationType.Single, no, status, sId,
            rName, amount, isTra = false, isNew = isNew, isMoTransfer = isMoTransfer)
    }

    override fun sendTransferQRPwyNotice(no: String, rId: Long, rNickName: String, rRealName: String?, amount: Int, createTime: Long) {
        ChatMsgSendProxy.getInstance().sendTransfer(rId, IMConversationType.Single, no, 0, myId, rRealName ?: "", amount, isNew = true)
    }

    override fun createTransferSuccess(info: BeanTransfer) {
        ChatMsgSendProxy.getInstance().sendTransfer(info.chatId, IMConversationType.Single, info.no, info.status, myId,
            info.rName, info.amount, isNew = info.isNew, isMoTransfer = info.isMoTransfer)
    }

    /** The packet's message is looked up in the single chat with chatId, then in the group chatId. */
    override fun updateRedMsgInfo(chatId: Long, sendId: Long, redNo: String, status: Int, hadGrabRp: Boolean, hasLeft: Int) {
        val db = IMManagerExt.getInstance().messageManager.messageDBManager
        refresh(db.updateRedCoinMsgStatus(redNo, chatId, status, IMConversationType.Single.type).takeIf { it != 0L }
            ?: db.updateRedCoinMsgStatus(redNo, chatId, status, IMConversationType.Group.type))
    }

    override fun onLookRedEnableMember(context: Context, chatId: Long, redNo: String, isNew: Boolean) {
        GroupRedEnableMemberActivity.go(context, chatId, redNo, isNew)
    }

    /** An open chat redraws the message that was updated (0: none). */
    private fun refresh(dbId: Long) {
        if (dbId != 0L) EventBusUtils.post(EventChatRefresh(dbId))
    }
}
