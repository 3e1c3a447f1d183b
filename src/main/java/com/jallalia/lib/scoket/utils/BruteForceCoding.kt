package com.jallalia.lib.scoket.utils

/**
 * Big-endian integers in byte arrays, for the binary headers of the socket packets.
 */
object BruteForceCoding {
    private const val BYTE_MASK = 0xFFL

    /**
     * Writes the low size bytes of value into dst at offset, most significant first, and returns the
     * offset after them.
     */
    @JvmStatic
    fun encodeIntBigEndian(dst: ByteArray, value: Long, offset: Int, size: Int): Int {
        var pos = offset
        for (i in 0 until size) {
            dst[pos++] = (value shr ((size - i - 1) * 8)).toByte()
        }
        return pos
    }

    /** Reads size bytes of src at offset as an unsigned big-endian number. */
    @JvmStatic
    fun decodeIntBigEndian(src: ByteArray, offset: Int, size: Int): Long {
        var result = 0L
        for (i in 0 until size) {
            result = (result shl 8) or (src[offset + i].toLong() and BYTE_MASK)
        }
        return result
    }

    /** a followed by b. */
    @JvmStatic
    fun add(a: ByteArray, b: ByteArray): ByteArray {
        val result = ByteArray(a.size + b.size)
        System.arraycopy(a, 0, result, 0, a.size)
        System.arraycopy(b, 0, result, a.size, b.size)
        return result
    }

    /** The length bytes of src from offset on. */
    @JvmStatic
    fun tail(src: ByteArray, offset: Int, length: Int): ByteArray {
        return src.copyOfRange(offset, offset + length)
    }
}
