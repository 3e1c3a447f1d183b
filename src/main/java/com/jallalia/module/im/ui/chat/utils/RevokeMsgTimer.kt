/*
 * Schedules a one-shot refresh of a single message once its edit or revoke window has closed. The
 * timer fires after REVOKE_EDIT_MAX_TIME plus 3 s and posts EventChatRefresh for that message only
 * if its chat is still the open one.
 */
package com.jallalia.module.im.ui.chat.utils

import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.framework.rxjava.RxTimer
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import kotlin.LazyThreadSafetyMode

/**
 * 撤回消息操作
 */
class RevokeMsgTimer {

    /**
     * 添加倒计时
     */
    fun addTimeDown(chatId: Long, dbId: Long) {
        var rxTimer: RxTimer? = RxTimer()
        rxTimer?.tag = dbId
        // The delay is 5 × 60 × 1000 + 3000 = 303000 ms after the call.
        rxTimer?.timer(REVOKE_EDIT_MAX_TIME + 3000) {
            // 倒计时结束后，如果当前仍在该会话中，则刷新消息状态
            val openChatId = ChatInfoUtils.getIdentity()
            if (openChatId != null && chatId == openChatId) {
                EventBusUtils.post(EventChatRefresh(dbId))
            }
            rxTimer = null
        }
    }

    companion object {
        @JvmStatic fun getInstance() = instance
        /**
         * 可编辑或撤回消息时间：5分钟内
         */
        val REVOKE_EDIT_MAX_TIME = 5 * 60 * 1000L

        /**
         * 可撤回消息时间：24小时
         */
        val REVOKE_MSG_TIME = 24 * 60 * 60 * 1000L
        /**
         * Like REVOKE_MSG_TIME, this is 24 × 60 × 60 × 1000 = 86400000 ms.
         */
        val EDITABLE_MSG_TIME = 24 * 60 * 60 * 1000L

        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RevokeMsgTimer()
        }
    }
}
