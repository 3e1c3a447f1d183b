/*
 * Idle state: hides the soft input, clears focus and hides the fl_panel frame, so neither the
 * keyboard nor the emoji panel is visible.
 */
package com.jallalia.module.im.widget.timedinput.inputstate

import android.widget.FrameLayout

import com.jallalia.lib.extend.gone
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.timedinput.TimedInputView
import com.jallalia.utlis.KeyBoardUtils

class TimedNoneState : TimedInputState {
    override fun showState(chatInput: TimedInputView) {
        //隐藏键盘
        KeyBoardUtils.hideSoftInput(chatInput.mEditInput)
        //隐藏emoji panel布局
        chatInput.mEditInput?.clearFocus()
        chatInput.findViewById<FrameLayout>(R.id.fl_panel).gone()
        // The next emoji icon click goes straight to TimedEmojiState without passing through the
        // text state.
        chatInput.mIvEmoji?.setOnClickListener {
            chatInput.mInputState = TimedEmojiState()
            chatInput.mInputState.showState(chatInput)
        }
    }
}
