/*
 * Checks an ID number in order: length, digits, a real past birth date and, for 18 characters, the
 * check character. It returns "" or the first fitting message from the app's strings.
 */
package com.jallalia.utlis

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Checks a resident identity card number (15 or 18 characters).
 */
class IDCard {

    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private val checkCodes = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    /** "" when the number is valid, otherwise what is wrong with it. */
    fun IDCardValidate(idCard: String?): String {
        val res = Utils.getContext().resources
        // Uppercasing lets a trailing 'x' match the 'X' check code.
        val id = idCard?.trim()?.uppercase() ?: ""
        if (id.length != 15 && id.length != 18) return res.getString(R.string.utils_idcard_length)
        // A 15-digit number becomes a 17-digit body with "19" inserted before the two-digit birth
        // year, e.g. "110105491231002" gives "11010519491231002".
        val body = if (id.length == 18) id.substring(0, 17) else id.substring(0, 6) + "19" + id.substring(6, 15)
        if (!body.all { it.isDigit() }) return res.getString(R.string.utils_idcard_digits)
        val birth = body.substring(6, 14)
        // Non-lenient parsing rejects dates such as "19990230" instead of rolling them into March.
        val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
        val date = try {
            format.parse(birth)
        } catch (e: Exception) {
            null
        }
        if (date == null || date.time > System.currentTimeMillis() || birth.substring(0, 4).toInt() < 1900) {
            return res.getString(R.string.utils_idcard_birthday)
        }
        if (id.length == 18) {
            val sum = body.indices.sumOf { (body[it] - '0') * weights[it] }
            // The weighted sum mod 11 picks the expected last character, e.g. remainder 2 expects
            // 'X'; 15-digit numbers have no check character.
            if (checkCodes[sum % 11] != id[17]) return res.getString(R.string.utils_idcard_invalid)
        }
        return ""
    }
}
