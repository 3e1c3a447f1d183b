/*
 * Emoji helpers: a regex search over a few character ranges, and a device check that logs model
 * info and answers true on every branch.
 */
package com.jallalia.lib.red.extend

import android.os.Build

import com.jallalia.utlis.extend.isOppo
import com.jallalia.utlis.extend.isVivo
import com.tencent.mars.xlog.Mloger

import java.util.regex.Pattern

val pattern: Pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]")

/**
 * 当前字符串里是否有 emoji
 */
fun String.hasEmoji(): Boolean {
    Mloger.d(this)
    val matcher = pattern.matcher(this)
    // find() succeeds on the first match anywhere in the string, so an empty string returns false.
    return matcher.find()
}

/**
 * 记录机型信息，所有机型均返回 true
 */
fun couldHasEmoji(): Boolean {
    Mloger.d(Build.MANUFACTURER + " , " + Build.VERSION.SDK_INT + " ," + Build.VERSION.RELEASE)
    return when {
        isOppo() -> {
            true
        }

        isVivo() -> {
            true
        }

        else -> {
            true
        }
    }

}
