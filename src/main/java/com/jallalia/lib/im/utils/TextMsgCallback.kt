/*
 * On non-empty text, stores changeTextRN's result as content and sets isDown. It then reserializes
 * the MsgText into the task's message and passes that JSON and the content to updateMessageInfo
 * for seq.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgText
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * Fills a text message with its downloaded content, stores it and reports the sequence.
 */
class TextMsgCallback(
    private val text: MsgText,
    private val manager: MessageTextManager,
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (!TextUtils.isEmpty(s)) {
            text.content = manager.changeTextRN(s)
            text.isDown = true
            val jsonStr = JsonUtils.getJsonStr(text)
            task.msg.msg = jsonStr
            IMManagerExt.getInstance().messageManager.updateMessageInfo(seq, null, null,
                jsonStr, null, null, null, null, null, null, text.content,
                null, null, null)
        }
        // This also runs for empty text, so callers get success with nothing stored, and the word
        // check sees the old content.
        task.mCallBack?.onSuccess(seq)
        task.checkHaveSensitiveChatWord(task.msg, text.content)
    }
}
