package com.jallalia.utlis

import android.view.View
import android.widget.TextView
import java.util.regex.Matcher
import java.util.regex.Pattern

object AppTextUtils {
    /**
     * 用于未读消息的设置， 超过 99，就显示为 ...
     */
    fun setUnReadNum(num:Int):String{
        return  if (num > 99){
            "...".toString()
        }else{
            num.toString()
        }
    }

    fun setTextUnReadNum(tv: TextView, num: Int) {
        // Only exactly zero hides the badge; a negative count is still shown.
        if (num == 0){
            tv.visibility = View.GONE
        }else{
            tv.visibility = View.VISIBLE
            tv.text= setUnReadNum(num)
        }
    }
    /**
     *匹配几位小数
     */
    fun isNumber(str: String): Boolean {
        // Accepts non-negative decimals with at most 2 fraction digits, e.g. "0.5", "12." and
        // "007". Rejects a sign, a leading dot or "1.234".
        val pattern: Pattern = Pattern.compile("^(([0-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$") //判断小数点后最多2位的数字的正则表达式
        val match: Matcher = pattern.matcher(str)
        return if (match.matches()) {
            true
        } else {
            false
        }
    }
    @Deprecated("使用下面那个")
    fun map2Form(map: HashMap<String, String>?): String {
        val builder = StringBuilder()
        if (map == null) {
            return builder.toString()
        }
        for (entry in map.entries) {
            builder.append(entry.key).append("=").append(entry.value).append("&")
        }
        return builder.substring(0, maxOf(builder.length - 1, 0))
    }

    fun map2Form2(map: HashMap<String, String>?, k: String = "=", a: String = "&"): String {
        val builder = StringBuilder()
        if (map == null) {
            return builder.toString()
        }
        // Keys are sorted in natural String order, so the output does not depend on HashMap
        // iteration order.
        val sortedMap = map.toSortedMap()
        for ((key, value) in sortedMap) {
            builder.append(key).append(k).append(value).append(a)
        }
        // Removes the trailing separator. An empty map gives "".
        return builder.dropLast(a.length).toString()
    }
    fun getUnicodeLength(str: CharSequence): Int {
        return getUnicodeLength(str.toString())
    }
    fun getUnicodeLength(str: String): Int {
        // Counts code points, so an emoji stored as a surrogate pair counts as 1, not 2.
        return str.codePointCount(0, str.length)
    }
    fun utf8ToUnicode(inStr: String): String {
        val myBuffer = StringBuffer()
        val cs: CharArray = inStr.toCharArray()
        for (i in cs.indices) {
            var `ub` = Character.UnicodeBlock.of(cs[i])
            if (`ub` === Character.UnicodeBlock.BASIC_LATIN) {
                myBuffer.append(cs[i])
            } else if (`ub` === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // Subtracting 65248 (0xFEE0) maps full-width ASCII forms to plain ASCII, e.g.
                // 0xFF21 'Ａ' becomes 0x41 'A'.
                val j: Int = cs.get(i).toInt() - 65248
                myBuffer.append(j.toChar())
            } else {
                val s : Short = cs.get(i).toShort()
                val hexS: String = Integer.toHexString(s.toInt())
                val unicode: String = ("\\u"+hexS).lowercase()
                myBuffer.append(unicode)
            }
        }
        return myBuffer.toString()
    }
}
