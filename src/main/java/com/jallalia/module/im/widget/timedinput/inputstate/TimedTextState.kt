/*
 * Text-entry state: shows the soft keyboard for mEditInput and arms the emoji icon to switch to
 * TimedEmojiState. When the keyboard later hides, it falls back to TimedNoneState. When the
 * keyboard shows, the fl_panel frame is hidden.
 */
package com.jallalia.module.im.widget.timedinput.inputstate

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

import com.jallalia.lib.extend.gone
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.timedinput.TimedInputView
import com.jallalia.utlis.KeyBoardUtils

class TimedTextState : TimedInputState {
    override fun showState(chatInput: TimedInputView) {
        super.showState(chatInput)
        //显示键盘
        val editText = chatInput.mEditInput ?: return
        KeyBoardUtils.showSoftInput(editText)

        // The view's context must be an Activity, or this cast throws. In multi-window mode,
        // afterKeyboardShow is run right away here.
        if ((chatInput.context as Activity).isInMultiWindowMode) {
            afterKeyboardShow(chatInput.context, chatInput)
        }

        chatInput.mIvEmoji?.setOnClickListener {
            // While ProhibitionUtils.prohibition is set, clicks on the emoji icon are ignored and
            // the state is left unchanged.
            if (ProhibitionUtils.prohibition) {
                return@setOnClickListener
            }
            //  切换到emoji键盘
            chatInput.mInputState = TimedEmojiState()
            if ((chatInput.context as Activity).isInMultiWindowMode) {
                //  直接切换状态，不用隐藏键盘 状态
                chatInput.mInputState.showState(chatInput)
            } else {
                //  隐藏键盘
                chatInput.hideKeyboard()
            }
        }
    }

    override fun afterKeyboardHide(context: Context, chatInput: TimedInputView) {
        //  隐藏键盘后，如果处于输入文字状态，切换到None状态
        chatInput.mInputState = TimedNoneState()
        super.afterKeyboardHide(context, chatInput)
        chatInput.mInputState.showState(chatInput)
    }

    override fun afterKeyboardShow(context: Context, chatInput: TimedInputView) {
        chatInput.findViewById<FrameLayout>(R.id.fl_panel).gone()
        super.afterKeyboardShow(context, chatInput)
    }


}
