/*
 * Runs with the downloaded text. Non-empty text is cleaned by changeTextRN, marked as downloaded,
 * serialized into the task's message and written to the stored row for seq.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * Fills an @ message with its downloaded content, stores it and reports the sequence.
 */
class AtMsgCallback(
    private val data: MsgAt,
    private val manager: MessageTextManager,
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (!TextUtils.isEmpty(s)) {
            data.content = manager.changeTextRN(s)
            data.isDown = true
            val jsonStr = JsonUtils.getJsonStr(data)
            task.msg.msg = jsonStr
            IMManagerExt.getInstance().messageManager.updateMessageInfo(seq, null, null,
                jsonStr, null, null, null, null, null, null, data.content,
                null, null, null)
        }
        // Success is reported even for empty text, when nothing was stored, and the word check
        // then sees the old content.
        task.mCallBack?.onSuccess(seq)
        task.checkHaveSensitiveChatWord(task.msg, data.content)
    }
}
