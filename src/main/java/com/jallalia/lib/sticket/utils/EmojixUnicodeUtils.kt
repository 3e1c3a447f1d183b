/*
 * Turns a fixed table of Unicode code points into emoji strings, built once and shared through a
 * single instance. release empties both lists and drops the instance, so the next get() creates a
 * fresh one.
 */
package com.jallalia.lib.sticket.utils

class EmojixUnicodeUtils {

    val destList = mutableListOf<String>()

    companion object {
        private var instance: EmojixUnicodeUtils? = null

        private fun getInstance(): EmojixUnicodeUtils {
            if (instance == null) {
                instance = EmojixUnicodeUtils()
            }
            return instance!!
        }

        // The lock sits here because getInstance has none; it stops concurrent callers from each
        // creating an instance.
        @Synchronized
        fun get(): EmojixUnicodeUtils {
            return getInstance()
        }

    }

    @get:JvmName("emojixStringValue")
    val emojixString: List<String>
        get() = getEmojixString()

    fun getEmojixString(): List<String> {
        // Size zero triggers the build, so every later call returns the same list without copying
        // it.
        if (destList.size == 0) {
            for (unicode in datas) {
                destList.add(getEmojiStringByUnicode(unicode))
            }
        }

        return destList
    }

    val datas = arrayListOf(
        0x1F603, 0x1F60D, 0x1F612, 0x1F633, 0x1F601, 0x1F618, 0x1F609,
        0x1F620, 0x1F61E, 0x1F625, 0x1F62D, 0x1F61D, 0x1F621, 0x1F623,
        0x1F614, 0x1F604, 0x1F637, 0x1F61A, 0x1F613, 0x1F602, 0x1F60A,
        0x1F622, 0x1F61C, 0x1F628, 0x1F630, 0x1F632, 0x1F60F, 0x1F631,
        0x1F62A, 0x1F616, 0x1F60C, 0x1F47F, 0x1F47B, 0x1F385, 0x1F467,
        0x1F466, 0x1F469, 0x1F468, 0x1F436, 0x1F431, 0x1F44D, 0x1F44E,
        0x1F44A, 0x270A, 0x270C, 0x1F4AA, 0x1F44F, 0x1F448, 0x1F446, 0x1F449,
        0x1F447, 0x1F44C, 0x2764, 0x1F494, 0x1F64F, 0x2600, 0x1F319, 0x1F31F,
        0x26A1, 0x2601, 0x2614, 0x1F341, 0x1F33B, 0x1F343, 0x1F457, 0x1F380,
        0x1F444, 0x1F339, 0x2615, 0x1F382, 0x1F559, 0x1F37A, 0x1F50D, 0x1F4F1,
        0x1F3E0, 0x1F697, 0x1F381, 0x26BD, 0x1F4A3, 0x1F48E,
        0
    )


    private fun getEmojiStringByUnicode(unicode: Int): String {
        // Code points above 0xFFFF become a surrogate pair, giving two-char strings; the rest give
        // one char.
        return String(Character.toChars(unicode))
    }

    fun release() {
        destList.clear()
        // After this, this instance has no table to rebuild from.
        datas.clear()
        instance = null
    }
}
