/*
 * Caps an EditText at a number of Unicode code points rather than UTF-16 chars, so an emoji made
 * of a surrogate pair counts once.
 */
package com.jallalia.encryptalbum.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object TextEmojiWatcherUtils {

    //限制EditText字数（按码点计算）
    fun textWatcher(editText: EditText, count: Int) {
        editText.addTextChangedListener(object : TextWatcher {
            private var temp = ""// 输入框中的数据
            private var selectionStart: Int = 0 // 所选择需要删除的字符的开始位置
            private var selectionEnd: Int = 0 // 所选择需要删除的字符的结束位置
            private var tempSelection: Int = 0
            private var isEdit = true // 改变文字的标志

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                temp = s.toString()
                var i = 0
                var calculateLength = 0
                // toChars(...).size is 2 for a surrogate pair and 1 otherwise, so i skips whole
                // code points; "a😀" has length 3 but counts as 2.
                while (i < temp.length) {
                    i += Character.toChars(temp.codePointAt(i)).size
                    calculateLength++
                }

                selectionStart = editText.selectionStart
                selectionEnd = editText.selectionEnd
                if (calculateLength > count) {
                    tempSelection = selectionStart
                    // When the limit is exceeded, the text from just before the cursor to the
                    // selection end is removed and the edited text is set back. The cursor is then
                    // placed where the removed char was, clamped to the new length.
                    s.delete(tempSelection - 1, selectionEnd)
                    editText.setText(s)
                    editText.setSelection((tempSelection - 1).coerceIn(0, editText.length()))
                }
            }
        })
    }

}
