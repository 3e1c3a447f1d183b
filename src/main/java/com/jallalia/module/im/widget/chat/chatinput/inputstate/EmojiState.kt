/*
 * Input state that shows the emoji panel. It hides the keyboard and the more panel, shows and
 * sizes use_panel, and switches iv_emoji to the keyboard icon. It then loads EmojiFragment into
 * the panel. Its click handlers lead to voice, text or more state. Because hiding the keyboard
 * re-applies this state, the panel stays open when the keyboard closes.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.InputFrameLayout
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.sticket.ui.EmojiFragment
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.utlis.DensityUtil

class EmojiState : ChatInputState {
    override fun showState(chatInput: WeChatInput) {
        super.showState(chatInput)
        // Stores 0, the same value MoreState stores, so both panel states save the same input
        // type.
        chatInput.saveChatInputType(0)
        chatInput.hideKeyboard()
        chatInput.findViewById<FrameLayout>(R.id.more_panel).gone()
        chatInput.findViewById<EditText>(R.id.et_input).clearFocus()
        // use_panel is made visible here; its height is set next to 292 dp for GroupSend
        // conversations and 355 dp for all others.
        chatInput.findViewById<FrameLayout>(R.id.use_panel).visible()
        //设置使用框高度
        chatInput.findViewById<FrameLayout>(R.id.use_panel).layoutParams.height =
            if (chatInput.mType == IMConversationType.GroupSend) DensityUtil.dp2px(chatInput.context, 292) else DensityUtil.dp2px(
                chatInput.context,
                355
            )
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.input_icon_keyboard)
        chatInput.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.input_icon_voice)
        chatInput.findViewById<ImageView>(R.id.iv_more).setImageResource(R.drawable.input_icon_more)
        chatInput.findViewById<TextView>(R.id.bt_voice).invisible()
        chatInput.findViewById<EditText>(R.id.et_input).visible()
        // The send button is shown only when the trimmed text is non-empty, so "  " does not show
        // it; this state never hides the button.
        if (chatInput.findViewById<EditText>(R.id.et_input).getText().toString().trim().isNotEmpty()) {
            chatInput.findViewById<InputFrameLayout>(R.id.layoutSend).showSend()
        }
        // The fragment gets a "type" argument from mType, which falls back to Single when mType is
        // null; the block runs with the fragment as receiver.
        chatInput.showFragment(EmojiFragment::class.java, Bundle().apply { putInt("type", (chatInput.mType ?: IMConversationType.Single).type) }) {
            if (this is EmojiFragment) {
                chatInput.setEmojiFragment(this)
                // Unlike the send check above, this test does not trim, so whitespace-only input
                // counts as text for the fragment.
                val hasText = chatInput.findViewById<EditText>(R.id.et_input).getText().toString().isNotEmpty()
                this.hasText(hasText)
                setEmojiCallBack(chatInput.emojiCallback)
            }
        }
        chatInput.mChatView?.startEnter()
        chatInput.findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            // The "chat_voice" debounce key with a 300 ms window is shared with MoreState, so a
            // voice tap in either state blocks a second tap in the other within that window.
            if (!DebouncingUtils.isValid("chat_voice", 300L)) return@setOnClickListener
            showVoiceState(chatInput)
        }
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            // While the panel is open, iv_emoji acts as the keyboard button and returns to
            // TextState; only the group-status check applies, not the prohibition flag.
            if (!chatInput.checkGroupStatus()) return@setOnClickListener
            chatInput.mInputState = TextState()
            chatInput.mInputState.showState(chatInput)
        }
        chatInput.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showMoreState(chatInput)
        }
    }

    /**
     * Calling showState after the keyboard hides rebuilds the panel layout and binds the listeners
     * again.
     */
    override fun afterKeyboardHide(context: Context, chatInput: WeChatInput) {
        super.afterKeyboardHide(context, chatInput)
        showState(chatInput)
    }
}
