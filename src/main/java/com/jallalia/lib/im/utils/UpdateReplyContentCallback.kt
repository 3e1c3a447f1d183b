/*
 * Receives downloaded JSON for a reply message and parses it into MsgR, then copies its rc and sc
 * texts through changeTextRN into the MsgReply and marks it downloaded. It saves the new JSON,
 * with rc as the stored content text, and then posts a chat refresh for the message's database id.
 * Empty input does nothing.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.utlis.EventBusUtils

internal class UpdateReplyContentCallback(private val data: MsgReply, private val manager: MessageTextManager, private val message: IMBeanMessage) : (String) -> Unit {

    /**
     * Here message is the downloaded string; the stored IMBeanMessage is reached as this.message.
     */
    override fun invoke(message: String) {
        if (!TextUtils.isEmpty(message)) {

            val msgR: MessageTextManager.MsgR? = if (TextUtils.isEmpty(message)) {
                null
            } else {
                try {
                    JsonUtils.getDefaultGson().fromJson(message, MessageTextManager.MsgR::class.java)
                } catch (e: Exception) {
                    // Malformed JSON is logged and leaves the message as it was, not downloaded.
                    e.printStackTrace()
                    return
                }
            }
            // Fields missing from the JSON reach changeTextRN as null.
            data.rc = manager.changeTextRN(msgR?.rc)
            data.sc = manager.changeTextRN(msgR?.sc)
            // 已下载
            data.isDown = true
            this.message.msg = JsonUtils.getJsonStr(data)
            IMManagerExt.getInstance().messageManager.updateMessageInfo(
                this.message.dbId,
                msg = this.message.msg,
                contentText = data.rc
            )
            EventBusUtils.post(EventChatRefresh(this.message.dbId))

        }
    }

}
