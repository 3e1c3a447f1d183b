/*
 * Reports a backspace pressed while the field is empty through BackspaceListener, by wrapping the
 * input connection the editor returns. Both delete key events and deleteSurroundingText(1, 0)
 * calls are checked against the current text.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

open class BackSpaceEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {
    interface BackspaceListener {
        fun onBackspace()
    }

    /**
     * Null until setBackspaceListener is called; with no listener, empty backspaces are still
     * detected but nothing is notified.
     */
    private var mBackspaceListener: BackspaceListener? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        return CustomInputConnection(super.onCreateInputConnection(outAttrs), true)
    }

    fun setBackspaceListener(backspaceListener: BackspaceListener) {
        mBackspaceListener = backspaceListener
    }

    private inner class CustomInputConnection constructor(val target: InputConnection?, mutable: Boolean) : InputConnectionWrapper(target, mutable) {
        /**
         * The listener fires on the down event only, and the event is still passed on, so the
         * editor's own handling is unchanged.
         */
        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // 检查是否是退格键
            if (event.keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                val currentText = text?.toString() ?: ""

                // 如果输入框为空，触发自定义的回调
                if (currentText.isEmpty()) {
                    onEmptyBackspacePressed()
                }
            }
            return super.sendKeyEvent(event)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // 当输入框为空时，按退格键触发自定义的回调
            val currentText = text?.toString() ?: ""
            // Only a single-character delete before the cursor counts; it is consumed by returning
            // true without calling the wrapped connection.
            if (currentText.isEmpty() && beforeLength == 1 && afterLength == 0) {
                onEmptyBackspacePressed()
                return true
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }

        private fun onEmptyBackspacePressed() {
            mBackspaceListener?.onBackspace()
        }
    }
}
