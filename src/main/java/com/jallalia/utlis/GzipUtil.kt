package com.jallalia.utlis

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Gzip of text, carried as Base64 so that it can be stored and sent as a string.
 */
object GzipUtil {

    @JvmStatic
    fun compress(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(str.toByteArray(Charsets.UTF_8)) }
        return Base64Utils.encode(out.toByteArray())
    }

    /** The text of compress; "" when the input is empty or not gzip. */
    @JvmStatic
    fun uncompress(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        return try {
            GZIPInputStream(ByteArrayInputStream(Base64Utils.decode(str))).use {
                String(it.readBytes(), Charsets.UTF_8)
            }
        } catch (e: Exception) {
            ""
        }
    }
}
