package com.jallalia.lib.im.utils

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * Fills a group reply message with its downloaded content, stores it and reports the sequence.
 */
class ReplyFromGroupMsgCallback(
    private val data: MsgReplyFromGroup,
    private val manager: MessageTextManager,
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (!TextUtils.isEmpty(s)) {
            var r: MessageTextManager.MsgR? = null
            try {
                // A parse failure is logged and the message is left as it was.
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
                // replyContent goes in as the plain-text field beside the JSON.
                IMManagerExt.getInstance().messageManager.updateMessageInfo(seq, null, null,
                    jsonStr, null, null, null, null, null, null, data.replyContent,
                    null, null, null)
            }
        }
        // Empty input or bad JSON skips storage, yet success is reported and the check sees the
        // old replyContent.
        task.mCallBack?.onSuccess(seq)
        task.checkHaveSensitiveChatWord(task.msg, data.replyContent)
    }
}
