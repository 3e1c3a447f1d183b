/*
 * Caps a greeting EditText at 25 counted characters, where each code point in the listed emoji
 * ranges counts as one. setupTitleInput attaches a TextWatcher that measures the text with
 * calculateRealLength after every edit. When the text is over the cap, the watcher replaces it
 * with the prefix built by truncateToMaxLength and shows a short toast. Both helpers walk the
 * string by code point and share isEmoji, so they agree on what one unit is.
 */
package com.jallalia.lib.red.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.jallalia.utlis.ToastUtil

/**
 * 红包标题输入限制工具类
 * 支持Emoji的25字符限制
 */
object RedTitleInputHelper {
    
    private const val MAX_LENGTH = 25
    private const val TOAST_MESSAGE = "祝福语最多25个字符"
    
    /**
     * 为EditText设置标题输入限制
     * @param editText 需要设置限制的EditText
     */
    fun setupTitleInput(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            // A null Editable is treated as empty, which has length 0, so nothing changes.
            // Truncation keeps the leading characters, so text inserted in the middle pushes
            // existing trailing text out.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                val realLength = calculateRealLength(text)
                
                if (realLength > MAX_LENGTH) {
                    // 计算需要保留的文本长度
                    val truncatedText = truncateToMaxLength(text, MAX_LENGTH)
                    
                    // 移除监听器，避免无限循环
                    editText.removeTextChangedListener(this)
                    // After the replacement, the cursor is placed after the last kept character,
                    // and only then is the watcher attached again for later edits.
                    editText.setText(truncatedText)
                    editText.setSelection(truncatedText.length)
                    editText.addTextChangedListener(this)
                    
                    // 显示Toast提示
                    ToastUtil.showShort(TOAST_MESSAGE)
                }
            }
        })
    }
    
    /**
     * 计算文本的真实长度（Emoji算1个字符）
     * @param text 要计算的文本
     * @return 真实字符数
     */
    private fun calculateRealLength(text: String): Int {
        if (text.isEmpty()) return 0
        
        var count = 0
        var i = 0
        // An emoji advances past its whole code point and counts 1. Any other char advances one
        // UTF-16 unit and counts 1, so a surrogate pair outside the emoji ranges counts 2.
        // Example: "a😀" (U+1F600, two units) gives 2.
        while (i < text.length) {
            val codePoint = text.codePointAt(i)
            if (isEmoji(codePoint)) {
                count++
                i += Character.charCount(codePoint)
            } else {
                count++
                i++
            }
        }
        return count
    }
    
    /**
     * 将文本截取到指定的最大长度
     * @param text 原始文本
     * @param maxLength 最大长度
     * @return 截取后的文本
     */
    private fun truncateToMaxLength(text: String, maxLength: Int): String {
        if (text.isEmpty()) return text
        
        val result = StringBuilder()
        var currentLength = 0
        var i = 0
        
        // currentLength uses the same units as calculateRealLength, so the result measures at most
        // maxLength. Example: 24 letters followed by a non-emoji supplementary character (2 units)
        // stop at 24, since 24+2 exceeds 25.
        while (i < text.length && currentLength < maxLength) {
            val codePoint = text.codePointAt(i)
            
            if (isEmoji(codePoint)) {
                // Emoji：检查是否可以添加
                val nextLength = currentLength + 1
                if (nextLength <= maxLength) {
                    result.appendCodePoint(codePoint)
                    currentLength++
                    i += Character.charCount(codePoint)
                } else {
                    // 添加这个Emoji会超出限制，停止
                    break
                }
            } else {
                // 普通字符：检查是否可以添加
                val units = Character.charCount(codePoint)
                val nextLength = currentLength + units
                if (nextLength <= maxLength) {
                    result.appendCodePoint(codePoint)
                    currentLength += units
                    i += units
                } else {
                    // 添加这个字符会超出限制，停止
                    break
                }
            }
        }
        
        return result.toString()
    }
    
    /**
     * 判断码点是否为Emoji
     * @param codePoint 码点
     * @return 是否为Emoji
     */
    private fun isEmoji(codePoint: Int): Boolean {
        // Each range is tested against a single code point, so a multi-code-point sequence is
        // counted per code point. A flag's two regional indicators, for example, count as two.
        return (codePoint in 0x1F600..0x1F64F) ||  // 表情符号
                (codePoint in 0x1F300..0x1F5FF) ||  // 符号和象形文字
                (codePoint in 0x1F680..0x1F6FF) ||  // 交通和地图符号
                (codePoint in 0x1F1E0..0x1F1FF) ||  // 区域指示符号
                (codePoint in 0x2600..0x26FF) ||    // 杂项符号
                (codePoint in 0x2700..0x27BF) ||    // 装饰符号
                (codePoint in 0x1F900..0x1F9FF) ||  // 补充符号和象形文字
                (codePoint in 0x1F018..0x1F270)     // 附加符号和象形文字
    }
}
