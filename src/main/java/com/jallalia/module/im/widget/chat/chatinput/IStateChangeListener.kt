package com.jallalia.module.im.widget.chat.chatinput

import com.jallalia.module.im.widget.chat.chatinput.inputstate.ChatInputState

/**
 * 当input的状态改变时候的回调
 */
interface IStateChangeListener {
    /**
     * 当输入框状态改变时候的回调
     * @param state 新的状态
     */
    fun onStateListener(state: ChatInputState)
}
