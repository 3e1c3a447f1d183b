/*
 * Drives the chat bar while the user types. showState resets the icons, shows the edit field and
 * opens the keyboard. The keyboard callbacks then close the panels when the keyboard shows, or
 * fall back to NoneState when it hides. Icon taps store the next state in mInputState and then
 * hide the keyboard, except where multi-window mode makes the code show the next state directly.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput

class TextState : ChatInputState {
    override fun showEmojiState(input: WeChatInput) {
        super.showEmojiState(input)
    }

    override fun showVoiceState(input: WeChatInput) {
        super.showVoiceState(input)
    }

    override fun showMoreState(input: WeChatInput) {
        super.showMoreState(input)
    }

    override fun afterKeyboardShow(context: Context, chatInput: WeChatInput) {
        // Runs when the keyboard appears: the chat view is told that typing has started, and both
        // panels are closed while the keyboard is up.
        chatInput.mChatView?.startEnter()
        chatInput.findViewById<FrameLayout>(R.id.more_panel).gone()
        chatInput.findViewById<FrameLayout>(R.id.use_panel).gone()
        super.afterKeyboardShow(context, chatInput)
    }

    override fun afterKeyboardHide(context: Context, chatInput: WeChatInput) {
        // The state is switched to NoneState before super runs, and NoneState.showState is called
        // after it, so losing the keyboard returns the bar to the idle layout and its listeners.
        chatInput.mInputState = NoneState()
        super.afterKeyboardHide(context, chatInput)
        chatInput.mInputState.showState(chatInput)
    }

    override fun showState(chatInput: WeChatInput) {
        super.showState(chatInput)
        chatInput.saveChatInputType(0)
        chatInput.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.input_icon_voice)
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.input_icon_emoji)
        chatInput.findViewById<ImageView>(R.id.iv_more).setImageResource(R.drawable.input_icon_more)
        chatInput.findViewById<EditText>(R.id.et_input).visible()
        chatInput.findViewById<TextView>(R.id.bt_voice).invisible()
        // Arms the voice-button debounce so a quick tap right after switching is ignored
        DebouncingUtils.isValid("chat_voice", 300)
        KeyboardUtils.showSoftInput(chatInput.findViewById<android.view.View>(R.id.et_input))
        // In multi-window mode the show callback is called here directly, so the panels close and
        // the chat view is notified without a keyboard event. chatInput.context must be an
        // Activity, or this cast throws ClassCastException.
        if ((chatInput.context as Activity).isInMultiWindowMode){
            afterKeyboardShow(chatInput.context, chatInput)
        }
        // A tap is dropped while ProhibitionUtils.prohibition is set or checkGroupStatus returns
        // false. Otherwise VoiceState is stored before the keyboard is hidden.
        chatInput.findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            if (!DebouncingUtils.isValid("chat_voice", 300)) return@setOnClickListener
            if (ProhibitionUtils.prohibition)return@setOnClickListener
            if (chatInput.checkGroupStatus()) {
                chatInput.mInputState = VoiceState()
                chatInput.hideKeyboard()
            }
        }
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            if (ProhibitionUtils.prohibition)return@setOnClickListener
            if (chatInput.checkGroupStatus()) {
                chatInput.mInputState = EmojiState()
                // In multi-window mode EmojiState is shown at once. Otherwise only the keyboard is
                // hidden, and EmojiState is left stored in mInputState.
                if ((chatInput.context as Activity).isInMultiWindowMode){
                    chatInput.mInputState.showState(chatInput)
                }else{
                    chatInput.hideKeyboard()
                }
            }
        }
        chatInput.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            // More taps use their own key with a 150 ms window, separate from the chat_voice
            // debounce.
            if (!DebouncingUtils.isValid("chat_input_more", 150))return@setOnClickListener
            if (ProhibitionUtils.prohibition)return@setOnClickListener
            if (chatInput.checkGroupStatus()) {
                // If MoreState is already current, the keyboard is hidden and a new MoreState is
                // shown directly. Otherwise MoreState is stored and only the keyboard is hidden.
                if (chatInput.mInputState is MoreState){
                    chatInput.hideKeyboard()
                    chatInput.mInputState = MoreState()
                    chatInput.mInputState.showState(chatInput)
                }else{
                    chatInput.mInputState = MoreState()
                    chatInput.hideKeyboard()
                }
            }

        }
    }
}
