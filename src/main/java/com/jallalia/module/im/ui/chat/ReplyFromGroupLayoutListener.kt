/*
 * One-shot layout listener that shows the reply bar for the group message carried in an intent,
 * once the bottom view has been laid out.
 */
package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.view.ViewTreeObserver

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.view.ChatBottomView

class ReplyFromGroupLayoutListener internal constructor(
    private val newIntent: Intent,
    private val activity: ChatActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        //来自哪消息的回复
        val msgFromGroup = newIntent.getSerializableExtra("msg_from_group") as? IMBeanMessage
        msgFromGroup?.run {
            activity.findViewById<ChatBottomView>(R.id.flt_chat).showReply(this, true)
        }

        // The listener is removed whether or not a reply was shown, so it acts on the first layout
        // pass only.
        activity.findViewById<ChatBottomView>(R.id.flt_chat).viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
