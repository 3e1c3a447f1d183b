/*
 * Receives downloaded text for a plain text message and normalises it with changeTextRN, then
 * marks the MsgText as downloaded. It writes the re-serialised JSON and the content back to the
 * stored message, then posts a chat refresh for that message's database id. An empty string leaves
 * everything unchanged.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.updateMessageInfo
import com.jallalia.lib.utlis.EventBusUtils

internal class UpdateTextContentCallback(private val data: MsgText, private val manager: MessageTextManager, private val message: IMBeanMessage) : (String) -> Unit {

    override fun invoke(str: String) {
        if (!TextUtils.isEmpty(str)) {
            data.content = manager.changeTextRN(str)
            // 已下载
            data.isDown = true
            message.msg = JsonUtils.getJsonStr(data)
            IMManagerExt.getInstance().messageManager.updateMessageInfo(
                message.dbId,
                msg = message.msg,
                contentText = data.content
            )
            EventBusUtils.post(EventChatRefresh(message.dbId))
        }
    }

}
