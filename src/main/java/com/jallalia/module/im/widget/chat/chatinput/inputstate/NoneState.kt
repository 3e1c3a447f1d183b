/*
 * Puts the chat input bar into its idle layout: the text row is shown, the banner, both panels and
 * the keyboard are hidden, and the three toolbar icons get their default images. The other
 * overrides only forward to the ChatInputState defaults, so showState holds all the behaviour. It
 * also rewires the voice, emoji and more icons, so each tap goes through the interface's
 * transition methods on this same instance.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.utlis.KeyBoardUtils

class NoneState: ChatInputState {

    override fun showEmojiState(input: WeChatInput) {
        super.showEmojiState(input)
    }

    override fun showVoiceState(input: WeChatInput) {
        super.showVoiceState(input)
    }

    override fun showMoreState(input: WeChatInput) {
        super.showMoreState(input)
    }

    override fun afterKeyboardShow(context: Context, input: WeChatInput) {
        super.afterKeyboardShow(context, input)
    }

    override fun afterKeyboardHide(context: Context, input: WeChatInput) {
        super.afterKeyboardHide(context, input)
    }


    override fun showState(chatInput: WeChatInput) {
        super.showState(chatInput)
        chatInput.findViewById<ConstraintLayout>(R.id.cl_input).visible()
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).gone()

        // Stores input type 0, the same value TextState.showState stores.
        chatInput.saveChatInputType(0)
        // The keyboard is hidden and the edit field loses focus below, so the idle layout is left
        // with nothing taking typed input.
        KeyBoardUtils.hideSoftInput(chatInput.findViewById<android.view.View>(R.id.et_input))
        chatInput.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.input_icon_voice)
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.input_icon_emoji)
        chatInput.findViewById<ImageView>(R.id.iv_more).setImageResource(R.drawable.input_icon_more)
        chatInput.findViewById<EditText>(R.id.et_input).clearFocus()

        chatInput.findViewById<FrameLayout>(R.id.more_panel).gone()
        chatInput.findViewById<FrameLayout>(R.id.use_panel).gone()
        // bt_voice is made invisible rather than gone, so it keeps its layout space while the edit
        // field is shown in its place.
        chatInput.findViewById<TextView>(R.id.bt_voice).invisible()
        chatInput.findViewById<EditText>(R.id.et_input).visible()

        chatInput.mChatView?.slidView()

        // Listeners are replaced each time showState runs. A voice tap within 300 ms under the key
        // chat_voice, which TextState also uses, is dropped.
        chatInput.findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            if (!DebouncingUtils.isValid("chat_voice", 300)) return@setOnClickListener
            showVoiceState(chatInput)
        }
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            showEmojiState(chatInput)
        }
        chatInput.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showMoreState(chatInput)
        }
    }
}
