/*
 * Keeps a process-wide stack of open long-click popups so they can be counted, cleared, or
 * dismissed by message server id. The stack lives in the companion object, so every
 * ChatPopupManager instance shares it, and it is created on the first addChatPopup.
 */
package com.jallalia.module.im.ui.chat.utils

import com.jallalia.module.im.ui.chat.utils.chatlongpopup.AbstractLongClickPopup
import java.util.Stack

class ChatPopupManager {

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: ChatPopupManager by lazy {
            ChatPopupManager()
        }

        private var activityStack: Stack<AbstractLongClickPopup>? = null
    }

    /**
     * Until addChatPopup runs the stack is null, so this returns zero and removeChatLongPopup
     * with a non-null popup throws.
     */
    fun getCount(): Int {
        return activityStack?.size ?: 0
    }

    fun addChatPopup(chatPopup: AbstractLongClickPopup) {
        if (activityStack == null) {
            activityStack = Stack<AbstractLongClickPopup>()
        }
        activityStack!!.add(chatPopup)
    }

    /**
     * 使用serverId删除popupBase
     */
    fun dismissByServerId(serverId: Long?) {
        // A null id dismisses nothing; otherwise every stacked popup is asked, and the popups stay
        // in the stack.
        if (serverId == null) return
        activityStack?.forEach {
            it.dismissByServerId(serverId)
        }
    }

    /**
     * 清空所有
     */
    fun clearChatLongPopup() {
        activityStack?.clear()
    }

    fun removeChatLongPopup(chatPopup: AbstractLongClickPopup?) {
        chatPopup?.let { activityStack!!.remove(it) }
    }

}
