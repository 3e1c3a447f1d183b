/*
 * Emoji-capable input bar that inflates view_timed_input and hands keyboard and panel switching to
 * the state object in mInputState, starting with TimedNoneState. The state classes read
 * mEditInput, mIvEmoji and the fl_panel frame. They replace mInputState themselves when the emoji
 * icon is clicked. The emoji fragment reports picks through emojiCallback, which edits mEditInput
 * directly.
 */
package com.jallalia.module.im.widget.timedinput

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.jallalia.im.widgets.fragment.NoStickerEmojiFragment
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.ui.EmojiFragment
import com.jallalia.lib.widget.inputview.IInputState
import com.jallalia.lib.widget.inputview.IWithKeyboardView
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.timedinput.inputstate.TimedNoneState

import org.jetbrains.anko.setBackgroundColorResource

class TimedInputView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs),
        IWithKeyboardView<TimedInputView>, EmojiFragment.EmojiCallBack {

    override var fragmentMap: MutableMap<Class<out Fragment>, Fragment> = mutableMapOf()
    override var keyboardIsPopup: Boolean = false

    override var mFragmentManager: FragmentManager? = null

    /**
     * Only the state classes reassign this. Each showState also rebinds the emoji icon for the
     * next transition.
     */
    override var mInputState: IInputState<TimedInputView> = TimedNoneState()

    var mIvEmoji: ImageView? = null
    var mEditInput: EditText? = null

    var emojiCallback = object : NoStickerEmojiFragment.EmojiClickListener {
        override fun onClicked(sticker: String) {
            mEditInput?.apply {
                // Inserts at the selection start without replacing any selected range, so selected
                // text stays after the sticker.
                text?.insert(selectionStart, sticker)
            }
        }

        override fun onDelete() {
            // Only a key-down DEL with soft-keyboard flags is dispatched, so the EditText treats
            // it like a backspace press.
            val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
            mEditInput?.dispatchKeyEvent(event)
        }

    }

    override fun showKeyboard() {
        // Both keyboard calls do nothing while mEditInput is null.
        val editText = mEditInput ?: return
        showKeyboard(editText)
    }

    override fun hideKeyboard() {
        val context = context
        val editText = mEditInput ?: return
        hideKeyboard(context, editText)
    }

    override val framePanelId: Int get() {
        return findViewById<FrameLayout>(R.id.fl_panel).id
    }

    override val myView: TimedInputView get() {
        return this
    }

    override fun customer(emoji: EmojiBean) {
    }

    override fun emojiDel() {
    }

    override fun often(often: String) {
    }

    override fun sticker(sticker: ShimoSticker) {
    }


    init {
        // Inflating with this view as the root attaches the layout's children, including fl_panel,
        // directly to it.
        LayoutInflater.from(context).inflate(R.layout.view_timed_input, this)
        setBackgroundColorResource(R.color.theme_bg_color)
    }
}
