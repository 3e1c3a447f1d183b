package com.jallalia.lib.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.utlis.EventBusUtils

/**
 * Receives downloaded JSON for a MsgReplyNew message and parses it into MsgR, then copies rc into
 * replyContent and sc into sendContent, each through changeTextRN. It marks the reply downloaded,
 * stores its JSON with replyContent as the content text, and posts a chat refresh for the
 * message's database id. Empty input does nothing.
 */
internal class UpdateReplyNewContentCallback(private val data: MsgReplyNew, private val manager: MessageTextManager, private val message: IMBeanMessage) : (String) -> Unit {

    override fun invoke(str: String) {
        if (!TextUtils.isEmpty(str)) {

            val msgR: MessageTextManager.MsgR? = if (TextUtils.isEmpty(str)) {
                null
            } else {
                try {
                    JsonUtils.getDefaultGson().fromJson(str, MessageTextManager.MsgR::class.java)
                } catch (e: Exception) {
                    // Malformed JSON is logged and leaves the message as it was, not downloaded.
                    e.printStackTrace()
                    return
                }
            }
            // Fields missing from the JSON reach changeTextRN as null.
            data.replyContent = manager.changeTextRN(msgR?.rc)
            data.sendContent = manager.changeTextRN(msgR?.sc)
            // 已下载
            data.isDown = true
            message.msg = JsonUtils.getJsonStr(data)
            IMManagerExt.getInstance().messageManager.updateMessageInfo(
                message.dbId,
                msg = message.msg,
                contentText = data.replyContent
            )
            EventBusUtils.post(EventChatRefresh(message.dbId))
        }
    }

}
