/*
 * Android input filter for amount fields that limits integer digits, decimal digits and leading
 * zeros. Each edit is spliced into the current text by buildResultText and checked by
 * isValidAmount, which splits the text at its single decimal point and validates each part.
 * Insertions that fail are replaced by an empty string, and deletions that fail are undone by
 * handing back the removed characters.
 */
package com.jallalia.lib.red.widget

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * 精确金额输入过滤器
 * 
 * 禁止整数部分首字零
 * 支持自定义最大整数位和最大小数位限制
 */
class PreciseAmountInputFilter(
    private val maxIntegerDigits: Int = 7,
    private val maxDecimalDigits: Int = 2  // 最大小数位数
) : InputFilter {
    
    companion object {
        private const val DECIMAL_POINT = "."
        private const val ZERO = "0"
    }
    
    /**
     * 数字和小数点的正则模式
     */
    private val digitAndDotPattern = Pattern.compile("[0-9.]")
    
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        
        val inputText = source?.toString() ?: ""
        val currentText = dest?.toString() ?: ""
        
        // 删除后结果有效才允许删除操作
        if (inputText.isEmpty()) {
            return if (isValidAmount(buildResultText(currentText, inputText, dstart, dend))) {
                null
            } else {
                // Example: deleting "." from "0.5" would leave "05", so the dot is returned and
                // stays in place.
                dest?.subSequence(dstart, dend)
            }
        }
        
        // 只允许数字和小数点
        if (!digitAndDotPattern.matcher(inputText).matches()) {
            return ""
        }
        
        // 处理小数点打头的情况
        if (inputText == DECIMAL_POINT && dstart == 0 && currentText.isEmpty()) {
            // Typing "." into an empty field inserts "0." instead, so the field reads "0." rather
            // than ".".
            return "0."
        }
        val resultText = buildResultText(currentText, inputText, dstart, dend)
        
        // 验证输入
        return if (isValidAmount(resultText)) {
            null // 允许输入
        } else {
            "" // 禁止输入
        }
    }
    
    /**
     * 构建最终文本
     */
    private fun buildResultText(
        destText: String,
        sourceText: String,
        dstart: Int,
        dend: Int
    ): String {
        val prefix = destText.substring(0, dstart)
        val suffix = destText.substring(dend)
        return prefix + sourceText + suffix
    }
    
    /**
     * 验证金额输入
     */
    private fun isValidAmount(text: String): Boolean {
        // An empty result, such as after deleting everything, is allowed.
        if (text.isEmpty()) return true
        
        // 检查小数点数量
        val dotCount = text.count { it == '.' }
        if (dotCount > 1) return false
        
        // 分离整数和小数部分
        return if (text.contains(".")) {
            isValidDecimalAmount(text)
        } else {
            isValidIntegerAmount(text)
        }
    }
    
    /**
     * 验证小数金额
     */
    private fun isValidDecimalAmount(text: String): Boolean {
        val parts = text.split(".")
        if (parts.size != 2) return false
        
        val integerPart = parts[0]
        val decimalPart = parts[1]
        
        // An empty integer part passes, so ".5", which is left after deleting the "0" from "0.5",
        // is accepted.
        if (!isValidIntegerPart(integerPart)) return false
        
        // 小数部分允许为空
        return decimalPart.matches(Regex("\\d{0,${maxDecimalDigits}}"))
    }
    
    /**
     * 验证整数金额
     */
    private fun isValidIntegerAmount(text: String): Boolean {
        return isValidIntegerPart(text)
    }
    
    /**
     * 验证整数部分
     */
    private fun isValidIntegerPart(integerPart: String): Boolean {
        if (integerPart.isEmpty()) return true
        if (integerPart == ZERO) return true
        
        // 检查首字零
        if (integerPart.startsWith(ZERO) && integerPart.length > 1) {
            return false
        }
        
        // With the default limit of 7, "1234567" passes and an eighth digit is rejected. The
        // decimal part is capped the same way, so with 2 places "1.234" fails.
        return integerPart.matches(Regex("\\d{1,${maxIntegerDigits}}"))
    }

}
