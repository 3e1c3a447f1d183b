/*
 * Emoji-panel state: hides the keyboard, opens the fl_panel frame and shows NoStickerEmojiFragment
 * wired to the view's emojiCallback. A click on the emoji icon then switches to TimedTextState. A
 * keyboard-hide callback reapplies this state.
 */
package com.jallalia.module.im.widget.timedinput.inputstate

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

import com.jallalia.im.widgets.fragment.NoStickerEmojiFragment
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.timedinput.TimedInputView
import com.jallalia.utlis.DensityUtil

class TimedEmojiState : TimedInputState {
    override fun showState(chatInput: TimedInputView) {
        //  隐藏键盘
        chatInput.hideKeyboard()
        //  显示emoji布局
        chatInput.mEditInput?.clearFocus()
        chatInput.findViewById<FrameLayout>(R.id.fl_panel).visible()
        // The panel height is 260 dp, converted to pixels for the current screen density.
        chatInput.findViewById<FrameLayout>(R.id.fl_panel).layoutParams.height = DensityUtil.dp2px(chatInput.context, 260)
        chatInput.showFragment(NoStickerEmojiFragment::class.java, Bundle()) {

            (this as? NoStickerEmojiFragment)?.apply {
                mEmojiClickListener = chatInput.emojiCallback
            }
        }


        // Rebinding replaces whatever listener the previous state set on the icon.
        chatInput.mIvEmoji?.setOnClickListener {
            chatInput.mInputState = TimedTextState()
            chatInput.mInputState.showState(chatInput)
        }
    }


    override fun afterKeyboardHide(context: Context, chatInput: TimedInputView) {
        super.afterKeyboardHide(context, chatInput)
        showState(chatInput)
    }


}
