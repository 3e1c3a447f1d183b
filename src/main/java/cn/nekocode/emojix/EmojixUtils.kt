/*
 * Finds an emoji key that begins at a given index and ends at the next ']'. For example, key
 * "ab[smile]c" with start 2 gives EmojiKey(2, 9, "[smile]").
 */
package cn.nekocode.emojix

import cn.nekocode.emojix.emoji.EmojiKey

import com.tencent.mars.xlog.Mloger

object EmojixUtils {
    fun getKeyByV(key: String, start: Int): EmojiKey {
        var end = -1
        val substring = key.drop(start)
        for (i in substring.indices) {
            if (substring[i] == ']') {
                end = i
                break
            }
        }
        // When no ']' is found, end stays -1, which yields EmojiKey(start, start, "").
        val v: String = if (end > 0) {
            key.substring(start, start + end + 1)
        } else {
            ""
        }
        Mloger.d("定位 原内容 :$key   截取位置: " + substring + "  ||| " + start + "  |||   " + (start + end) + "    截取:" + v)
        return EmojiKey(start, start + end + 1, v)
    }
}
