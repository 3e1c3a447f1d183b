/*
 * Shows a disabled banner for a group in which every member is muted, in place of the input row,
 * and hides both bottom panels. It runs the same steps as ShutUpMemberState with a different
 * string, and only showState differs from the ChatInputState defaults.
 */
package com.jallalia.module.im.widget.chat.chatinput.inputstate

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput

/**
 *  全体禁言
 */
class ShutUpState: ChatInputState {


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
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).isEnabled = false
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).visible()
        // cl_input is made gone rather than invisible, so the banner takes the row's place without
        // leaving empty space.
        chatInput.findViewById<ConstraintLayout>(R.id.cl_input).gone()
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).setOnClickListener(null)
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).text = chatInput.context.getString(R.string.im_all_member_shut_up)
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).textSize = 16f
        // Both panels are hidden so that a panel opened by an earlier state does not stay on
        // screen under the banner.
        chatInput.findViewById<FrameLayout>(R.id.more_panel).gone()
        chatInput.findViewById<FrameLayout>(R.id.use_panel).gone()
    }
}
