/*
 * Implements the Boolean callback that opens the chat screen for one conversation id and type,
 * carrying the optional group message being replied to. The Boolean argument is not used.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.module.im.model.BaseMessage

/**
 * ChatActivity.go 方法 lambda1
 *
 */
internal class ChatActivityGoLambda(
        private val context: Context,
        private val id: Long,
        private val type: IMConversationType,
        private val msgFromGroup: IMBeanMessage?
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        BaseMessage.refreshPrivilegeStatus()
        val intent = Intent(context, ChatActivity::class.java)
        intent.setExtraId(id)
        intent.setExtraType(type)
        //来自哪消息的回复
        intent.putExtra("msg_from_group", msgFromGroup)
        // CLEAR_TOP with SINGLE_TOP reuses an existing ChatActivity in the task. Activities above
        // it are cleared, and the intent reaches its onNewIntent instead of a second copy being
        // created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(intent)
    }

}
