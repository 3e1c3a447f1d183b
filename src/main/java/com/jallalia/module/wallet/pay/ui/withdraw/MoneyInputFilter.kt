/*
 * Restricts text field input to a non-negative decimal with at most two digits after the point.
 * Deletions pass, except one case that keeps a leading "0." intact. Insertions must be digits or a
 * point. A second point, a third decimal digit and a leading zero are refused, and a leading point
 * becomes "0.". The edited text must parse and stay within MAX_VALUE.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

class MoneyInputFilter : InputFilter {

    companion object {
        /**
         * 最大值
         */
        const val MAX_VALUE: Long = Long.MAX_VALUE

        /**
         * 小数点后的数字的位数
         */
        const val POINTER_LENGTH: Int = 2

        private const val POINTER: String = "."
    }

    /**
     * matches() needs the whole source to be digits and points; an empty source would also match.
     */
    private val pattern: Pattern = Pattern.compile("([0-9]|\\.)*") //读入一个正则表达式的规则

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val sourceText = source.toString()
        val destText = dest.toString()

        //1. 验证非法字符
        if (sourceText.isEmpty()) {
            // An empty source means a deletion. Deleting "5" from "5.3" at the start replaces it
            // with "0", leaving "0.3".
            return if (dstart == 0 && destText.indexOf(POINTER) == 1) {
                "0"
            } else ""
        }

        val matcher: Matcher = pattern.matcher(source) // 操作字符串
        //已经存在小数点的情况下，只能输入小数点和数字
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return ""
            } else {
                if (POINTER == source) { //已经存在一个小数点的情况下，不能再输入小数点
                    return ""
                }
            }
            //2. 验证小数的位数
            val index = destText.indexOf(POINTER) //获取小数点出现的位置
            //验证小数点精度，保证小数点后只能输入两位

            // 去掉首尾空格后判断是否超过两位小数
            // dstart对应在所有字符中的的位数
            // index对应在.所在的位数
            // dstart大于index才会进入判断两位data
            //验证小数位精度是否大于2位
            if (destText.trim { it <= ' ' }.length - index > POINTER_LENGTH) {
                // For "1.23", the point is at 1 and 4 - 1 = 3 > 2, so inserting after the point is
                // refused while inserting before it is allowed.
                if (dstart > index) {
                    return ""
                }
            }
        } else {
            if (!matcher.matches()) { //没有小数点也没有数字
                return ""
            } else {
                if (POINTER == source && dstart == 0) { // 首个字符为小数点的情况强制加上个0
                    return "0$POINTER"
                } else if ("0" == source && dstart == 0) { // 首个字符为0的情况强制不显示
                    return ""
                }
            }
        }

        //最大值
        val sb = StringBuilder(destText)
        val deleteStart = sb.substring(0, dstart)
        val deleteEnd = sb.substring(dend, sb.length)
        // The text as it would look once dest[dstart, dend) is replaced by the source.
        val newValue = deleteStart + source + deleteEnd
        val integerValue = newValue.toDoubleOrNull() ?: return ""
        // Returning the replaced text leaves the field as it was.
        if (integerValue > MAX_VALUE.toDouble()) {
            //覆盖字符而不是在前面插入一个字符
            return dest.subSequence(dstart, dend)
        }

        return sourceText
    }
}
