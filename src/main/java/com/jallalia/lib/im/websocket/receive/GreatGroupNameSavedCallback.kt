/*
 * Finishes a group rename once its system notice has been saved. A failed save is treated as a
 * duplicate and reported to onBack with no message. A successful save does several things: it
 * updates the conversation record and applies the new name only if it is newer than the stored
 * change time. It then emits the notice and reports it back. The isOffline flag decides whether
 * the chat list row is refreshed immediately.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventGroupNameRefresh
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.utlis.EventBusUtils
import com.tencent.mars.xlog.Mloger

internal class GreatGroupNameSavedCallback(
        private var data: WsDataGroup,
        private val onBack: MakeMsg.OnMsgBack?,
        private val groupId: Long,
        private var resolver: ResolveGroupMsg,
        private var msg: IMBeanMessage,
        private val isOffline: Boolean
) : IMDataCallBack<Long> {

    /**
     * A failed save is taken to mean the msgId is already stored, so this rename is not applied a
     * second time.
     */
    override fun onError(errCode: Int, errMsg: String) {
        Mloger.e("消息重复,去重" + data.msgId)
        // A null message with the extra code 2 tells onBack that this event was dropped as a
        // duplicate.
        onBack?.onResult(null,  groupId, data.date,2)
    }

    /**
     * obj is the row id the save produced.
     */
    override fun onSuccess(obj: Long) {
        //更新会话
        resolver.saveConversationRecord(data.groupid?.toLong() ?: 0L, IMConversationType.Group, null, data.date)
        // A null group id is passed straight to getGroupInfoById. If no group is found, the name
        // update and its event are skipped.
        val groupInfo = IMGroupManager.getInstance().getGroupInfoById(data.groupid?.toLong())
        // Only a newer rename is applied. For example, changeTime 1000 and data.date 900 skips the
        // update, so a late or replayed rename cannot overwrite a newer name.
        if (groupInfo != null && groupInfo.changeTime < data.date) {
            // The new name goes in the fourth argument and data.date in the last, so that date
            // becomes the changeTime for the next comparison. A null group id becomes 0L here.
            IMGroupManager.getInstance().updateGroupInfo(
                    data.groupid?.toLong() ?: 0L, null, null, data.msg, null,
                    null, null, null, null, null,
                    null, null, null, null, null,
                    null, null, null, null, null,
                    null, null, null, null, null,
                    null, null, null, null, data.date
            )
            //更新群昵称后需要通知
            EventBusUtils.post(EventGroupNameRefresh(data.groupid?.toLong(), data.msg))
        }
        // dbId is set before posting so receivers see the stored row id.
        msg.dbId = obj
        //发出新建的提示消息 (the open chat adds the row)
        EventBusUtils.post(msg)
        // a live rename redraws its Chats row at once, as a live notice does (ResolveGroupMsg.dealWithGreatGroup)
        if (!isOffline) EventBusUtils.post(EventConversationRefresh(msg.dbId))
        // createTime falls back to 0 when the message has none.
        onBack?.onResult(msg, msg.chatId, msg.createTime ?: 0)
    }

}
