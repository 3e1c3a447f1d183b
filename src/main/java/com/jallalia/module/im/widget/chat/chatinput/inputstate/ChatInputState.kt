/*
 * Base state for the chat input bar, where each concrete state calls this showState first and then
 * rearranges its own views. The default showState binds the clear button and reports the switch
 * through changeState. The showXState helpers replace chatInput.mInputState with a fresh state and
 * show it. The prohibition flag or a failed group-status check leaves the current state unchanged.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.inputview.IInputState
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput

interface ChatInputState : IInputState<WeChatInput> {

    override fun showState(chatInput: WeChatInput) {
        // The listener is bound again on every state change; DebouncingUtils.isValid on the view
        // drops rapid repeat taps.
        chatInput.findViewById<ImageView>(R.id.iv_both_clear).setOnClickListener {
            if (DebouncingUtils.isValid(it))
                chatInput.mChatView?.bothClear()
        }
        // changeState runs before the subclass code that follows super.showState, so the layout is
        // changed only after the switch is reported.
        chatInput.changeState(this)
    }

    /**
     * Both keyboard hooks only defer to the IInputState defaults; EmojiState and MoreState
     * override the hide hook to show themselves again.
     */
    override fun afterKeyboardHide(context: Context, chatInput: WeChatInput) {
        super.afterKeyboardHide(context, chatInput)
    }

    override fun afterKeyboardShow(context: Context, chatInput: WeChatInput) {
        super.afterKeyboardShow(context, chatInput)
    }

    /**
     * 显示语音输入状态
     * @param chatInput WeChatInput
     */
    fun showVoiceState(chatInput: WeChatInput) {
        if (ProhibitionUtils.getProhibition()) return
        if (!chatInput.checkGroupStatus()) return
        // The new state is assigned before showState runs, so mInputState already points to it
        // while its views are set up.
        chatInput.mInputState = VoiceState()
        chatInput.mInputState.showState(chatInput)
    }

    /**
     * 显示表情输入状态
     * @param chatInput WeChatInput
     */
    fun showEmojiState(chatInput: WeChatInput) {
        if (ProhibitionUtils.getProhibition()) return
        if (!chatInput.checkGroupStatus()) return
        chatInput.mInputState = EmojiState()
        chatInput.mInputState.showState(chatInput)
    }

    /**
     * 显示更多输入状态
     * @param chatInput WeChatInput
     */
    fun showMoreState(chatInput: WeChatInput) {
        if (ProhibitionUtils.getProhibition()) return
        if (!chatInput.checkGroupStatus()) return
        chatInput.mInputState = MoreState()
        chatInput.mInputState.showState(chatInput)

    }
}
