/*
 * Finishes a received message after its database insert. It stores the returned row id on the
 * message, updates the conversation record with the unread and at flags, broadcasts a non-empty
 * socket token, and reports the message to onBack. A failed insert gives onBack a null message
 * with code 2 instead.
 */
package com.jallalia.lib.im.websocket.receive

import android.text.TextUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventToken
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.utlis.EventBusUtils

class SaveMsgCallback(
    private val onBack: MakeMsg.OnMsgBack,
    private val msg: IMBeanMessage,
    private val reso: WsReceiveMsg<JsonElement>,
    private val makeMsg: MakeMsg,
    private val contactId: Long,
    private val type: IMConversationType,
    private val isAddUnRead: Boolean,
    private val isAt: Boolean,
    private val isSelf: Boolean
) : IMDataCallBack<Long> {
    override fun onSuccess(obj: Long) {
        // Set before the callback, so onBack receives the message with its row id.
        msg.dbId = obj
        makeMsg.saveConversationRecordWithAddUnRead(
            contactId,
            type,
            msg.token,
            isAddUnRead,
            isAt,
            msg.createTime,
            isSelf
        )
        // TextUtils.isEmpty is true for both null and "", so neither posts a token event.
        if (!TextUtils.isEmpty(reso.token)) {
            EventBusUtils.post(
                EventToken(
                    reso.token
                )
            )
        }
        onBack.onResult(msg, msg.chatId, reso.date)
    }

    override fun onError(errCode: Int, errMsg: String) {
        onBack.onResult(null, msg.chatId, reso.date, 2)
    }

}
