/*
 * Shows a banner saying that the group has more members than limitNum, in place of the input row,
 * with wording chosen by isGroupOwner. Unlike the two mute states it leaves the banner enabled.
 * Its click listener is still cleared here, so a listener set before showState is removed. The
 * other overrides forward to the ChatInputState defaults.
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
 *  超级群人数限制
 */
class SuperGroupLimitHintState(val isGroupOwner: Boolean, val limitNum: Int, val maxNumber: Int): ChatInputState {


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
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).isEnabled = true
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).visible()
        chatInput.findViewById<ConstraintLayout>(R.id.cl_input).gone()
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).setOnClickListener(null)
        // Non-owners are told that the owner must upgrade the group to a super group. The owner is
        // told that all members are blocked and is offered the upgrade. With limitNum 500 and
        // maxNumber 2000, the owner reads that the group exceeds 500 members and that the upgrade
        // allows 2000.
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).text = if (!isGroupOwner) "当前群人数超过${limitNum}人，需要群主将此群升级为超级群才可继续发言。" else "当前群人数超过${limitNum}人，所有群成员暂时无法发言。您可开通超级群，享受${maxNumber}人大群权益。"
        // Uses 14 sp, smaller than the 16 sp of the two mute banners.
        chatInput.findViewById<Button>(R.id.tv_shut_up_msg).textSize = 14f
        chatInput.findViewById<FrameLayout>(R.id.more_panel).gone()
        chatInput.findViewById<FrameLayout>(R.id.use_panel).gone()
    }
}
