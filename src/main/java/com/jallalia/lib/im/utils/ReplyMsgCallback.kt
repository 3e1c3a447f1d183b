package com.jallalia.lib.im.utils

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * Fills a reply message with its downloaded content, stores it and reports the sequence.
 */
class ReplyMsgCallback(
    private val data: MsgReply,
    private val manager: MessageTextManager,
    private val task: MessageTextManager.MessageTask,
    private val seq: Long,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (!TextUtils.isEmpty(s)) {
            var r: MessageTextManager.MsgR? = null
            try {
                // Bad JSON leaves r null, and then rc, sc and the stored row are left as they are.
                r = JsonUtils.defaultGson.fromJson(s, MessageTextManager.MsgR::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (r != null) {
                data.rc = manager.changeTextRN(r.rc)
                data.sc = manager.changeTextRN(r.sc)
                data.isDown = true
                val jsonStr = JsonUtils.getJsonStr(data)
                // The task's message and the stored row receive the same serialised JSON.
                task.msg.msg = jsonStr
                IMManagerExt.getInstance().messageManager.updateMessageInfo(seq, null, null,
                    jsonStr, null, null, null, null, null, null, data.rc,
                    null, null, null)
            }
        }
        // Runs even for empty input, when nothing is stored and rc keeps its earlier value.
        task.mCallBack?.onSuccess(seq)
        task.checkHaveSensitiveChatWord(task.msg, data.rc)
    }
}
