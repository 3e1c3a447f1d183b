package com.jallalia.lib.im.utils

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * Fills a new-style reply message with its downloaded content, stores it and reports the sequence.
 */
class ReplyNewMsgCallback(
    private val data: MsgReplyNew,
    private val manager: MessageTextManager,
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (!TextUtils.isEmpty(s)) {
            var r: MessageTextManager.MsgR? = null
            try {
                // If parsing throws, r stays null and the message and stored row are left as they are.
                r = JsonUtils.defaultGson.fromJson(s, MessageTextManager.MsgR::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (r != null) {
                data.replyContent = manager.changeTextRN(r.rc)
                data.sendContent = manager.changeTextRN(r.sc)
                data.isDown = true
                val jsonStr = JsonUtils.getJsonStr(data)
                task.msg.msg = jsonStr
                // The stored JSON and task.msg.msg always match; replyContent is stored as the
                // plain-text field.
                IMManagerExt.getInstance().messageManager.updateMessageInfo(seq, null, null,
                    jsonStr, null, null, null, null, null, null, data.replyContent,
                    null, null, null)
            }
        }
        // Runs for empty input and bad JSON too, with nothing written and replyContent left unchanged.
        task.mCallBack?.onSuccess(seq)
        task.checkHaveSensitiveChatWord(task.msg, data.replyContent)
    }
}
