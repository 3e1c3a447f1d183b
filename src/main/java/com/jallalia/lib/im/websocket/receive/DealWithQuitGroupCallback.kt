/*
 * Finishes a quit-group event after its message insert. On success it attaches the database id and
 * reports the message. It then drops the sender from the group's member and manager caches. On
 * error no message is reported, and code 2 is passed.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.tencent.mars.xlog.Mloger

class DealWithQuitGroupCallback(
    private val data: WsDataGroup,
    private val onBack: MakeMsg.OnMsgBack?,
    private val msg: IMBeanMessage,
) : IMDataCallBack<Long> {

    override fun onError(errCode: Int, errMsg: String) {
        Mloger.e("消息重复,去重${data.msgId}")
        onBack?.onResult(null, data.groupid?.toLong() ?: 0, data.date, 2)
    }

    override fun onSuccess(dbId: Long) {
        msg.dbId = dbId
        onBack?.onResult(msg, msg.chatId, msg.createTime ?: 0)
        // Cache removal happens only after the callback has received the message.
        IMGroupManager.getInstance().removeGroupMemberById(data.groupid?.toLong(), data.senderid, data.date)
        IMGroupManager.getInstance().removeGroupManagerCache(data.groupid?.toLong(), data.senderid)
    }
}
