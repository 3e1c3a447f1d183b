/*
 * Android input filter that keeps a number field from starting with a redundant zero. Every edit,
 * whether typed or deleted, is applied to a copy of the current text and checked by isValidText in
 * either decimal or integer mode. A valid edit is accepted by returning null. An invalid deletion
 * puts the removed characters back, and an invalid insertion goes to getSmartReplacement, which
 * turns it into an empty string.
 */
package com.jallalia.lib.red.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * 禁止首字零的自定义EDT输入过滤器
 */
class NoLeadingZeroInputFilter(
    private val allowDecimal: Boolean = true // 是否允许小数
) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        
        // A null source or dest is treated as empty text, so a null source is handled like a
        // deletion.
        val sourceText = source?.toString() ?: ""
        val destText = dest?.toString() ?: ""
        
        // 允许合法的删除操作
        if (sourceText.isEmpty()) {
            // A deletion that would leave a leading zero, such as removing the "1" from "105", is kept out.
            val remaining = destText.substring(0, dstart) + destText.substring(dend)
            // Returning the removed characters in place of the empty source cancels the deletion,
            // while null lets it go through.
            return if (isValidText(remaining)) null else destText.subSequence(dstart, dend)
        }
        
        // 构建新的文本内容
        val destBefore = destText.substring(0, dstart)
        val destAfter = destText.substring(dend)
        // The whole source string is spliced in, so a paste is judged as one unit and is rejected
        // as a whole if the result is invalid.
        val newText = destBefore + sourceText + destAfter
        
        // 禁止首字零的
        return if (isValidText(newText)) {
            null // 允许输入
        } else {
            getSmartReplacement(sourceText, destText, newText, dstart, dend)
        }
    }
    
    /**
     * 检查文本是否合法
     */
    private fun isValidText(text: String): Boolean {
        // An empty field counts as valid, which is what lets the user clear it completely.
        if (text.isEmpty()) return true
        
        return if (allowDecimal) {
            isValidDecimalText(text)
        } else {
            // In integer mode even a lone "0" fails, so zero cannot be entered at all.
            isValidIntegerText(text)
        }
    }
    
    /**
     * 验证小数文本
     */
    private fun isValidDecimalText(text: String): Boolean {
        // 允许的情况：
        // 1. 仅输入"0"
        // 2. "0.xx" 格式 (即0开头的小数)
        // 3. "1-9XXX" 无0开头不带小数点
        // 4. "1-9XXX.XXXX" 大于0的整数带小数点
        
        return when {
            // 只有0
            text == "0" -> true
            
            // 0.开头的小数
            text.startsWith("0.") -> true
            
            // 1-9开头的整数（不允许0开头）
            text.matches(Regex("^[1-9]\\d*(\\.\\d*)?$")) -> true
            
            // 非0开头的数字后跟小数点
            text.matches(Regex("^\\d+\\.$")) && !text.startsWith("0") -> true
            
            else -> false
        }
    }
    
    /**
     * 验证整数文本
     */
    private fun isValidIntegerText(text: String): Boolean {
        // 整数模式：仅允许1-9开头
        return text.matches(Regex("^[1-9]\\d*$"))
    }
    
    /**
     * 智能替换策略
     * 当输入不合法时，提供智能修复方案
     */
    private fun getSmartReplacement(
        sourceText: String,
        destText: String,
        newText: String,
        dstart: Int,
        dend: Int
    ): CharSequence {
        return if (allowDecimal) {
            getDecimalSmartReplacement(sourceText, destText, dstart, dend)
        } else {
            getIntegerSmartReplacement(sourceText, destText, dstart, dend)
        }
    }
    
    /**
     * 小数的智能替换策略
     */
    private fun getDecimalSmartReplacement(
        sourceText: String,
        destText: String,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Example: with "0" in the field, typing "5" at position 1 builds "05", which fails the
        // check, so an empty string comes back and the field stays "0".
        return when {
            // 输入0之后立即输入1-9，替换为1-9
            destText == "0" && dstart == 0 && dend == 1 && sourceText.matches(Regex("[1-9]")) -> sourceText
            
            // 0开头输入数字 禁用
            destText == "0" && dstart == 1 && sourceText.matches(Regex("\\d")) && sourceText != "." -> ""
            
            else -> "" // 默认禁止输入
        }
    }
    
    /**
     * 整数的智能替换策略
     */
    private fun getIntegerSmartReplacement(
        sourceText: String,
        destText: String,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Any invalid integer edit ends here with an empty string. For example, typing "0" into an
        // empty field yields "", so the field stays empty until a digit from 1 to 9 is typed.
        return when {
            // 空内容输入0，替换为空（等待下一个输入）
            destText.isEmpty() && sourceText == "0" -> ""
            
            // 已有0之后立即输入1-9，替换掉0
            destText == "0" && dstart == 0 && dend == 1 && sourceText.matches(Regex("[1-9]")) -> sourceText
            
            else -> ""
        }
    }
}
