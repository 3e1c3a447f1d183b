/*
 * Puts the chat input bar into voice mode: it hides the soft keyboard, swaps the voice icon for a
 * keyboard icon, shows the shared bottom panel sized for the voice panel fragment, and wires up
 * the three toolbar icons. showState does all the work, and afterKeyboardHide runs it again once
 * the keyboard has fully closed. Tapping the voice icon again replaces the input state with a new
 * TextState. The emoji and more icons hand off to inherited state helpers.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.widgets.InputFrameLayout
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.module.im.widget.chat.chatinput.fragment.VoicePanel
import com.jallalia.utlis.KeyBoardUtils

class VoiceState : ChatInputState {
    /**
     * 键盘完全关闭后
     */
    override fun afterKeyboardHide(context: Context, chatInput: WeChatInput) {
        // The base handling runs first, and only then is the whole voice layout applied again.
        super.afterKeyboardHide(context, chatInput)
        showState(chatInput)
    }

    /**
     * 定义键盘显示的状态
     */
    override fun showState(chatInput: WeChatInput) {
        super.showState(chatInput)
        // Type 1 is recorded for this state before any view is changed.
        chatInput.saveChatInputType(1)
        //隐藏键盘
        KeyBoardUtils.hideSoftInput(chatInput.findViewById<EditText>(R.id.et_input))

        //定义表情图标
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.input_icon_emoji)
        // In voice mode the voice icon shows the keyboard drawable, because tapping it leads back
        // to text input.
        chatInput.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.input_icon_keyboard)
        chatInput.findViewById<ImageView>(R.id.iv_more).setImageResource(R.drawable.input_icon_more)
        chatInput.findViewById<EditText>(R.id.et_input).clearFocus()
        chatInput.findViewById<FrameLayout>(R.id.use_panel).visible()

        val context = chatInput.context
        if (context is androidx.appcompat.app.AppCompatActivity) {
            val eftag: String = VoicePanel::class.java.name
            val fragment = context.supportFragmentManager.findFragmentByTag(eftag)
            val voicePanel: VoicePanel? = fragment as? VoicePanel
            // The height is forced to 276dp only when the voice panel fragment is not found or is
            // not visible, so a panel already on screen keeps its height.
            if (voicePanel == null || !voicePanel.isVisible) {
                chatInput.findViewById<FrameLayout>(R.id.use_panel).layoutParams.height = SizeUtils.dp2px(276F)
            }
        }
        if (context is ChatActivity) {
            val xRecyclerView: RecyclerView = context.findViewById(R.id.xRecyclerView)
            // Scrolls to the last message so it stays in view once the panel opens. The adapter
            // null check keeps a list with no adapter from being touched.
            if (xRecyclerView.adapter != null) {
                xRecyclerView.scrollToPosition((xRecyclerView.adapter?.itemCount ?: 1) - 1)
            }
        }
        chatInput.findViewById<FrameLayout>(R.id.more_panel).gone()
        //布局实现部分的处理
        chatInput.findViewById<TextView>(R.id.bt_voice).invisible()
        chatInput.findViewById<TextView>(R.id.bt_voice).isSelected = false
        chatInput.findViewById<TextView>(R.id.bt_voice).text = chatInput.context.getString(R.string.press_speak)
        chatInput.findViewById<EditText>(R.id.et_input).visible()
        chatInput.findViewById<InputFrameLayout>(R.id.layoutSend).showMore()
        chatInput.mChatView?.slidView()
        // The voice panel fragment is shown with an empty Bundle and no extra setup.
        chatInput.showFragment(VoicePanel::class.java, Bundle(), instanceInit = {})
        chatInput.findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            // Taps that come within 300 ms of the previous one under the chat_voice key are
            // ignored.
            if (!DebouncingUtils.isValid("chat_voice", 300)) {
                return@setOnClickListener
            }
            // Nothing switches unless checkGroupStatus returns true.
            if (chatInput.checkGroupStatus()) {
                var content = chatInput.findViewById<EditText>(R.id.et_input).text.toString().trim()
                // If the trimmed text is empty, the switch to TextState happens at once. If there
                // is text, showSend runs first and the switch waits 150 ms on the input view.
                // Example: "  " trims to empty and switches immediately, while "hi" shows send and
                // switches later.
                if (content.isEmpty()) {
                    chatInput.mInputState = TextState()
                    chatInput.mInputState.showState(chatInput)
                } else {
                    chatInput.findViewById<InputFrameLayout>(R.id.layoutSend).showSend()
                    chatInput.findViewById<EditText>(R.id.et_input).postDelayed({
                        chatInput.mInputState = TextState()
                        chatInput.mInputState.showState(chatInput)
                    }, 150)
                }
            }
        }
        // The emoji and more icons go to the inherited showEmojiState and showMoreState.
        chatInput.findViewById<ImageView>(R.id.iv_emoji).setOnClickListener { showEmojiState(chatInput) }
        chatInput.findViewById<ImageView>(R.id.iv_more).setOnClickListener { showMoreState(chatInput) }
    }
}
