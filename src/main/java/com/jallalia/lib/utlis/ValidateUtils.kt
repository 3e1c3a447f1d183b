/*
 * Checks input strings against fixed patterns and length rules, each in its own stateless function
 * that returns a Boolean. The regex functions compile a Pattern on every call and use matches(),
 * so the whole string must fit the pattern.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import java.util.regex.Pattern
import kotlin.ReplaceWith
import kotlin.text.Regex

@Deprecated("废弃,使用工具类中", ReplaceWith("ValidateUtils", "com.jallalia.utlis.ValidateUtils"))
object ValidateUtils {

    /**
     * 验证手机号
     */
    fun isMobileNum(phoneNum: String?): Boolean {
        // A null or empty input returns false before the regex runs. Otherwise the string must be
        // a 1 followed by exactly 10 digits: "13812345678" (11 chars) is true, while
        // "+8613812345678" is false.
        return if (TextUtils.isEmpty(phoneNum)) false else Pattern.compile("^1[0-9]{10}$").matcher(phoneNum).matches()
    }


    /** 验证手机号
     *limit 位数
     */
    fun isMobileNum(phoneNum: String?, limit: Int): Boolean {
        // matches() requires the whole string to fit, so no leading ^ is needed. With limit 5,
        // "12345" is true and "123456" is false. With limit 0 the result is always false, because
        // only an empty string fits and that is rejected first.
        return if (TextUtils.isEmpty(phoneNum)) false else Pattern.compile("[0-9]{$limit}$").matcher(phoneNum).matches()
    }

    /**
     * 验证地址
     */
    fun isAddress(address: String) = Pattern.compile("""^(?=.*?[\u4E00-\u9FA5])[\dA-Za-z\u4E00-\u9FA5]+""").matcher(address).matches()


    /**
     * 只能数字
     */
    fun isNum(phoneNum: String): Boolean {
        // Needs one or more ASCII digits, with leading zeros allowed: "007" is true, while "" and
        // "-1" are false.
        return Pattern.compile("^[0-9]\\d*").matcher(phoneNum).matches()
    }

    /**
     * 字母或数字
     */
    fun isNumOrLetter(s: String): Boolean {
        // Only ASCII letters and digits are accepted, so an empty string, a space or a Han
        // character gives false.
        return Pattern.compile("[a-zA-Z0-9]+").matcher(s).matches()
    }

    fun isChinese(string: String): Boolean{
        // The string is either one run of 1 to 15 Han characters, or several such runs joined by
        // "·". For example, "中文·中文" matches, but "中文·" and a 16-character run do not.
        val regex = "^[\\u4E00-\\u9FA5]{1,15}\$|^[\\u4E00-\\u9FA5]{1,15}(?:·[\\u4E00-\\u9FA5]{1,15})+\$"
        return Regex(regex).matches(string)
    }

    /**
     * 判断输入的字符串是银行卡是不是15到20位
     * @param str 字符串
     * @return 判断结果
     * 是：返回true，否：返回false
     */
    fun isBankCardLength(str: String): Boolean {
        // Only the length is checked, and the bounds are inclusive from 15 to 20, so even 15
        // letters return true.
        return str.length > 14 && str.length < 21
    }

}
