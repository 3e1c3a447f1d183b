/*
 * Reports a saved shut-up notice and then posts EventShutUp for the sender. The Int result, read
 * through toBoolean, supplies the new state. A failure does nothing.
 */
package com.jallalia.lib.im.websocket.receive

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventShutUp
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.utlis.EventBusUtils

internal class ShutUpCallback(private var onBack: MakeMsg.OnMsgBack?, private var msg: IMBeanMessage, private val groupId: Long, private var data: WsDataGroup) : IMDataCallBack<Int> {

    override fun onError(errCode: Int, errMsg: String) {
        //do nothing
    }

    /**
     * onBack gets the message before the event is posted, and a null createTime is reported as 0.
     */
    override fun onSuccess(obj: Int) {
        onBack?.onResult(msg, msg.chatId, msg.createTime ?: 0)
        //发事件通知某人的禁言状态改变
        EventBusUtils.post(EventShutUp(groupId, data.senderid.toLong(), obj.toBoolean()))
    }
}
