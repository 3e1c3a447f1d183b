/*
 * On non-empty text, the cleaned transcript goes into txt and isDown is set. The reserialized
 * MsgVoice then replaces the task's message JSON before the row for seq is updated.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * Fills a voice message with its downloaded transcript, stores it and reports the sequence.
 */
class VoiceMsgCallback(
    private val data: MsgVoice,
    private val manager: MessageTextManager,
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (!TextUtils.isEmpty(s)) {
            data.txt = manager.changeTextRN(s)
            data.isDown = true
            val jsonStr = JsonUtils.getJsonStr(data)
            task.msg.msg = jsonStr
            // The argument that the other callbacks fill with their text is null here, so the
            // transcript reaches storage only inside the JSON.
            IMManagerExt.getInstance().messageManager.updateMessageInfo(seq, null, null,
                jsonStr, null, null, null, null, null, null, null,
                null, null, null)
        }
        task.mCallBack?.onSuccess(seq)
        task.checkHaveSensitiveChatWord(task.msg, data.txt)
    }
}
