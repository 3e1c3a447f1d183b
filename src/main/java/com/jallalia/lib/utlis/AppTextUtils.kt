package com.jallalia.lib.utlis

import android.view.View
import android.widget.TextView
import java.util.Locale
import java.util.regex.Pattern

@Deprecated("废弃,使用工具类中", replaceWith = ReplaceWith("AppTextUtils", "com.jallalia.utlis.AppTextUtils"))
object AppTextUtils {

    /**
     * Counts above 99 collapse to "...", e.g. 100 gives "..." and 99 gives "99".
     */
    fun setUnReadNum(num: Int): String {
        return if (num > 99)
            "..."
        else
            num.toString()
    }

    /**
     * 设置未读数, 为0时隐藏
     */
    fun setTextUnReadNum(tv: TextView, num: Int) {
        // Only zero hides the view; every other count makes it visible and sets the text.
        if (num == 0) {
            tv.visibility = View.GONE
            return
        } else {
            tv.visibility = View.VISIBLE
            tv.text = setUnReadNum(num)
        }
    }

    fun isNumber(str: String): Boolean {
        // Non-negative decimals with at most two fractional digits: "12", "0.5" and "3." match,
        // "1.234" and "-1" do not.
        val pattern = Pattern.compile("^(([0-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?\$") // 判断小数点后2位的数字的正则表达式
        val match = pattern.matcher(str)
        return match.matches()
    }

    @Deprecated("使用下面那个")
    fun map2Form(map: HashMap<String, String>?): String {
        val builder = StringBuilder()
        if (map == null) {
            return builder.toString()
        }
        for (entry in map.entries) {
            builder.append(entry.key).append("=")
                .append(entry.value).append("&")
        }
        // Drops the trailing "&"; maxOf keeps an empty map at an empty string.
        return builder.substring(0, maxOf(builder.length - 1, 0))
    }

    fun map2Form2(
        map: HashMap<String, String>?,
        keyValueSeparator: String = "=",
        pairSeparator: String = "&"
    ): String {
        val builder = StringBuilder()
        if (map == null) {
            return builder.toString()
        }
        // Sorting by key makes the output stable, e.g. {b=2, a=1} gives "a=1&b=2".
        val objectsMap = map.toSortedMap()
        objectsMap.forEach {
            builder.append(it.key)
                .append(keyValueSeparator)
                .append(it.value)
                .append(pairSeparator)
        }
        // Removes only the final separator; an empty map gives an empty string.
        return builder.dropLast(pairSeparator.length).toString()
    }

    fun getUnicodeLength(str: CharSequence): Int {
        return getUnicodeLength(str.toString())
    }

    /**
     * 获取 Unicode 字符长度
     */
    fun getUnicodeLength(str: String): Int {
        // Counts code points, so an emoji stored as a surrogate pair counts as 1, not 2.
        return str.codePointCount(0, str.length)
    }

    /**
     *  utf-8 转 unicode
     */
    fun utf8ToUnicode(inStr: String): String {
        val myBuffer = StringBuffer()
        val chars = inStr.toCharArray()

        val length = inStr.length
        for (i in 0 until length) {
            val ub = Character.UnicodeBlock.of(chars[i])
            if (ub === Character.UnicodeBlock.BASIC_LATIN) {
                myBuffer.append(chars[i])
            } else if (ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // 'Ａ' is 65313; minus 65248 gives 65, which is 'A'.
                val j = chars[i].toInt() - 65248
                myBuffer.append(j.toChar())
            } else {
                val s = chars[i].toShort()
                val hexS = Integer.toHexString(s.toInt())
                val unicode = "\\u$hexS"
                myBuffer.append(unicode.lowercase(Locale.getDefault()))
            }
        }
        return myBuffer.toString()
    }
}
