/*
 * Reports the result of saving a group-authority notice. A failed save is treated as a duplicate
 * and reported as a null message with code 2.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.tencent.mars.xlog.Mloger

internal class GroupAuthSaveCallback(private var data: WsReceiveMsg<JsonElement>, private val onBack: MakeMsg.OnMsgBack?, private var msg: IMBeanMessage) : IMDataCallBack<Long> {

    override fun onError(errCode: Int, errMsg: String) {
        Mloger.e("消息重复,去重" + data.msgId)
        // A null groupid is reported as group 0L.
        onBack?.onResult(null, data.groupid?.toLong() ?: 0L, data.date,2)
    }

    override fun onSuccess(obj: Long) {
        // The returned row id is stored on the message before it goes back through onBack.
        msg.dbId = obj
        onBack?.onResult(msg, msg.chatId, msg.createTime ?: 0)
    }

}
