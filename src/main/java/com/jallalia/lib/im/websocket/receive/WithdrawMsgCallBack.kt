/*
 * Turns a received withdraw notice into a system message once the names involved have been looked
 * up. onSuccess builds the notice text and rewrites msg in place as a System message from the
 * sender. It then updates storage, posts an EventWithDrawMsg, refreshes the conversation and
 * reports back through onBack. onError does nothing, so a failed lookup leaves msg unchanged and
 * onBack is never called.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventWithDrawMsg
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.IMMessageExt
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Utils
import kotlin.jvm.internal.Ref

/**
 * chatId is a Ref.LongRef that is read only inside onSuccess, so onSuccess sees its value at
 * callback time, not at construction.
 */
class WithdrawMsgCallBack(
    private val maker: MakeMsg,
    private val msg: IMBeanMessage,
    private val reso: WsReceiveMsg<JsonElement>,
    private val group: IMBeanGroup?,
    private val isManagerWithdrawOpen: Boolean,
    private val owner: Long?,
    private val revokeMsg: IMBeanMessage,
    private val chatId: Ref.LongRef,
    private val onBack: MakeMsg.OnMsgBack
) : IMDataCallBack<IMBeanName> {

    override fun onSuccess(obj: IMBeanName) {
        // shouldDelete is true when checkShouldHideWithdrawMsgInGroupChat returns false; it drives
        // both delStatus and the row deletion below.
        val shouldDelete = !maker.checkShouldHideWithdrawMsgInGroupChat(msg, reso, group, isManagerWithdrawOpen, owner)

        // When the current user is both the contactId and the sender of a text, At or reply
        // message, the recall text derived from the original goes onto revokeMsg, and msg.msg is
        // left as it was.
        if (msg.contactId == UserInfoUtils.getInstance().userId && reso.senderid.toLong() == UserInfoUtils.getInstance().userId && (msg.contentType == IMElemType.TextNew || msg.contentType == IMElemType.Text || msg.contentType == IMElemType.At || msg.contentType == IMElemType.FromGroupReply)) {
            revokeMsg.msg = SystemMsgUtils.getRevokeMsg(
                msg.msg ?: "",
                msg.contentType
            )
        } else {
            // defaultOwner is computed only when owner is non-null: "you" for the current user,
            // the group-owner label if the sender owns chatId's group, otherwise the manager label
            // with obj.owner.
            val defaultOwner: String? = if (owner == null) null else if (reso.senderid.toLong() == UserInfoUtils.getInstance()
                    .userId
            ) {
                Utils.getContext().getString(R.string.you)
            } else if (IMGroupManager.getInstance().isGroupOwner(
                    chatId.element,
                    reso.senderid.toLong()
                )
            ) {
                Utils.getContext().getString(R.string.im_group_owner)
            } else {
                Utils.getContext().getString(R.string.im_group_manager, obj.owner)
            }

            // Without an owner the text names only the member (or the current user); with one it
            // combines defaultOwner and obj.member.
            val defaultMember: String = if (owner == null) {
                if (reso.senderid.toLong() == UserInfoUtils.getInstance().userId) {
                    Utils.getContext().getString(R.string.im_recall_a_msg)
                } else {
                    Utils.getContext().getString(R.string.im_sombody_recall_one_msg, obj.member)
                }
            } else {
                Utils.getContext().getString(R.string.im_recall_some_one_msg, defaultOwner, obj.member)
            }
            msg.msg = SystemMsgUtils.getMsg(defaultMember)
        }
        msg.contentType = IMElemType.System
        msg.contactId = reso.senderid.toLong()
        msg.delStatus = shouldDelete.toInt()
        // A nonzero destroy value also clears the cache entry keyed by serverId.
        if (msg.destroy != 0) {
            val imCache : IIMCache? = AroProviderUtils.getInstance().imCache
            imCache?.updateWithDrawByClear(msg.serverId)
        }

        // The row is deleted by dbId before updateMessageWithWithDraw runs on that same dbId.
        if (shouldDelete) {
            IMManagerExt.getInstance().messageManager.delMsgByDbId(msg.dbId)
        }
        IMManagerExt.getInstance().messageManager.updateMessageWithWithDraw(
            msg.dbId,
            msg.msg,
            reso.senderid.toLong()
        )

        EventBusUtils.post(
            EventWithDrawMsg(
                msg
            )
        )
        IMManagerExt.getInstance().conversationManager.makeWithDrawMsg(msg)

        // Reports the rewritten msg with chatId's current value, the notice date and the fixed
        // code 2.
        onBack.onResult(msg, chatId.element, reso.date, 2)
    }

    /**
     * Errors are ignored.
     */
    override fun onError(errCode: Int, errMsg: String) {
    }
}
