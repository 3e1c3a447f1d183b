/*
 * Handles the result of a name lookup for one member's mute change in a group. It records the new
 * mute status, then builds a system notice naming obj.member and stores it. It then emits the
 * message and a member-shut-up event. A failed lookup does nothing, so no notice is stored and the
 * group's shut-up state is left unchanged.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanGroupMute
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventMemberShutUp
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.Utils

internal class GreatGroupMemberMuteCallback(
        private var groupId: Long,
        private var mutes: IMBeanGroupMute,
        private var data: WsDataGroup,
        private var resolver: ResolveGroupMsg,
        private var onBack: MakeMsg.OnMsgBack?
) : IMDataCallBack<IMBeanName> {

    /**
     * A failed lookup drops the event completely, including the updataGroupShutUp call that only
     * success reaches.
     */
    override fun onError(errCode: Int, errMsg: String) {
        //do nothing
    }

    /**
     * Steps run in a fixed order: state update, conversation record, synchronous insert, then
     * events and callback.
     */
    override fun onSuccess(obj: IMBeanName) {
        // The group's stored shut-up state is stamped with data.date, the event time from the
        // socket payload.
        IMGroupManager.getInstance().updataGroupShutUp(groupId, mutes.status, data.date)
        // mutes.status, read through toBoolean, chooses between the mute and dismiss-mute texts.
        // The message has local id 0L until createMessage returns its row id.
        val imBeanMessage = IMBeanMessage(
                0L,
                groupId,
                data.msgId,
                data.senderid.toLong(),
                IMConversationType.Group,
                SystemMsgUtils.getMsg(Utils.getContext().getString(if (mutes.status.toBoolean()) R.string.im_sg_mute_of else R.string.im_sg_dismiss_mute_of, obj.member)),
                null,
                false,
                IMElemType.System,
                data.date,
                SendStatus.sendSuss,
                0
        )
        //更新会话
        resolver.saveConversationRecord(data.groupid?.toLong() ?: 0L, IMConversationType.Group, null, data.date)
        // createMessage returns the row id directly, so dbId is set before the message is posted
        // or passed to onBack.
        imBeanMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessage)
        //发出新建的提示消息
        EventBusUtils.post(imBeanMessage)
        // The callback gets the built message along with groupId and the payload's date, not the
        // stored row.
        onBack?.onResult(imBeanMessage, groupId, data.date)
        //发事件通知某人的禁言状态改变
        EventBusUtils.post(EventMemberShutUp(groupId, data.senderid.toLong(), mutes.status.toBoolean()))
    }

}
