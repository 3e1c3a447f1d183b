// Stand-in for BasePinyinHelper (net.sourceforge.pinyin4j, a variant the served pinyin4j 2.5.1 lacks): the readings of a
// Chinese character, handed on to pinyin4j 2.5.1's PinyinHelper (its table is in the jar, so the context is not needed).
package net.sourceforge.pinyin4j

import android.content.Context

object BasePinyinHelper {
    /** The hanyu pinyin readings of [ch] with tone numbers, or null when it has none (not a Chinese character). */
    @JvmStatic
    fun toHanyuPinyinStringArray(context: Context?, ch: Char): Array<String>? = PinyinHelper.toHanyuPinyinStringArray(ch)
}
