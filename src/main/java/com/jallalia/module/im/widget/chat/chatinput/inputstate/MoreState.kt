/*
 * Input state that opens the more panel. It hides the keyboard and use_panel, restores the voice
 * and emoji icons, rebuilds the function panel for the conversation type and binds toggles to
 * voice, emoji or text state. Pressing iv_more again returns to TextState under the same guards as
 * the ChatInputState helpers. The wallet configuration check runs last, after all listeners are
 * set.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput

class MoreState : ChatInputState {
    override fun showState(chatInput: WeChatInput) {
        super.showState(chatInput)
        // Stores the same input type 0 as EmojiState.
        chatInput.saveChatInputType(0)
        chatInput.hideKeyboard()
        chatInput.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.input_icon_voice)
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.input_icon_emoji)
        chatInput.findViewById<EditText>(R.id.et_input).clearFocus()
        chatInput.findViewById<FrameLayout>(R.id.use_panel).gone()
        chatInput.findViewById<FrameLayout>(R.id.more_panel).visible()
        chatInput.findViewById<EditText>(R.id.et_input).visible()
        chatInput.findViewById<TextView>(R.id.bt_voice).invisible()
        // The function panel is rebuilt only when mType is set; with a null type the panel keeps
        // its previous contents.
        chatInput.mType?.let {
            chatInput.resetFunctionPanel(it)
        }
        chatInput.mChatView?.startEnter()
        chatInput.findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            // This shares EmojiState's "chat_voice" 300 ms debounce key.
            if (!DebouncingUtils.isValid("chat_voice", 300L)) return@setOnClickListener
            showVoiceState(chatInput)
        }
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            showEmojiState(chatInput)
        }
        chatInput.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            // These guards repeat the ChatInputState helper checks, so a prohibited user or a
            // failed group check keeps the more panel open.
            if (ProhibitionUtils.getProhibition()) return@setOnClickListener
            if (!chatInput.checkGroupStatus()) return@setOnClickListener
            chatInput.mInputState = TextState()
            chatInput.mInputState.showState(chatInput)
        }
        // 检查钱包配置状态
        (chatInput.checkWalletConfig())
    }

    /**
     * Showing the state again after the keyboard hides keeps the more panel visible and its
     * listeners bound.
     */
    override fun afterKeyboardHide(context: Context, chatInput: WeChatInput) {
        super.afterKeyboardHide(context, chatInput)
        showState(chatInput)
    }
}
