package com.jallalia.lib.base.utils

/**
 * Orders keys by the ASCII codes of their characters, first differing character first and a
 * shorter prefix before the longer key, as signature strings need ("a" < "aa" < "b" < "ba").
 */
class ASCIIComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        val n = minOf(o1.length, o2.length)
        for (i in 0 until n) {
            val diff = o1[i].code - o2[i].code
            if (diff != 0) return diff
        }
        return o1.length - o2.length
    }
}
