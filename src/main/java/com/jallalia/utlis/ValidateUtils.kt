/*
 * Pure checks on user input: mobile numbers, fixed-length digit strings, addresses, numbers,
 * alphanumerics, names written in Chinese characters, bank card lengths and whether a birth date
 * is at least 18 years ago. Each regex check uses matches(), so the whole string must fit the
 * pattern, not just a part of it.
 */
package com.jallalia.utlis

import android.text.TextUtils
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 验证 辅助
 */
object ValidateUtils {

    /**
     * 手机号验证
     */
    fun isMobileNum(phoneNum: String?): Boolean {
        if (TextUtils.isEmpty(phoneNum)) {
            return false
        }
        // Exactly 11 digits with the first one being 1.
        val p: Pattern = Pattern.compile("^1[0-9]{10}$")
        val m: Matcher = p.matcher(phoneNum)
        return m.matches()
    }

    /**
     * 指定位数数字验证
     */
    fun isMobileNum(phoneNum: String?, limit: Int): Boolean {
        if (TextUtils.isEmpty(phoneNum)) {
            return false
        }
        // With matches() the whole input must be exactly limit digits. For example, limit 6
        // accepts "123456" and rejects "1234567".
        val p: Pattern = Pattern.compile("[0-9]{$limit}$")
        val m: Matcher = p.matcher(phoneNum)
        return m.matches()
    }

    /**
     * 地址验证
     */
    fun isAddress(address: String): Boolean {
        // The lookahead requires at least one Chinese character, and every character must be a
        // digit, a Latin letter or a Chinese character.
        val p: Pattern = Pattern.compile("^(?=.*?[\\u4E00-\\u9FA5])[\\dA-Za-z\\u4E00-\\u9FA5]+")
        val m: Matcher = p.matcher(address)
        return m.matches()
    }

    /**
     * 数字验证
     */
    fun isNum(phoneNum: String): Boolean {
        // At least one digit and nothing else, so leading zeros such as "007" pass.
        val p: Pattern = Pattern.compile("^[0-9]\\d*")
        val m: Matcher = p.matcher(phoneNum)
        return m.matches()
    }

    // 只能输入数字和字母
    fun isNumOrLetter(s:String):Boolean{
        val p: Pattern = Pattern.compile("[a-zA-Z0-9]+")
        val m: Matcher = p.matcher(s)
        return m.matches()
    }

    /**
     * 实名验证
     */
    fun isChinese(string: String): Boolean {
        // Either 1 to 20 Chinese characters, or several such runs joined by the middle dot "·", as
        // in transliterated names.
        val reg =
            "^[\\u4E00-\\u9FA5]{1,20}$|^[\\u4E00-\\u9FA5]{1,20}(?:·[\\u4E00-\\u9FA5]{1,20})+\$"
        return Regex(reg).matches(string)
    }

    /**
     * 银行卡长度验证
     */
    fun isBankCardLength(str: String): Boolean {
        // Accepts lengths 15 through 20 and does not check the characters.
        return str.length > 14 && str.length < 21
    }

    /**
     * 是否成年
     */
    fun checkAdult(date: Date?): Boolean {
        val nowCal = Calendar.getInstance()
        val birDayCal = Calendar.getInstance()
        birDayCal.time = date
        val year = nowCal[Calendar.YEAR] - birDayCal[Calendar.YEAR]
        //年份差
        if (year > 18) {
            return true
        } else if (year < 18) {
            return false
        } else {
            val monthDiff = nowCal[Calendar.MONTH] - birDayCal[Calendar.MONTH]
            if (monthDiff > 0) {
                return true
            } else if (monthDiff < 0) {
                return false
            } else {
                val dayDiff = nowCal[Calendar.DAY_OF_MONTH] - birDayCal[Calendar.DAY_OF_MONTH]
                return if (dayDiff >= 0) true else false
            }
        }
    }
}
