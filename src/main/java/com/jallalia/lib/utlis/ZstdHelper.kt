/*
 * Base64-decodes the input, zstd-decompresses it and returns the text in the platform default
 * charset. Any decompression exception is logged and yields "[]".
 */
package com.jallalia.lib.utlis

import com.github.luben.zstd.ZstdInputStream
import com.jallalia.utlis.Base64Utils
import java.io.ByteArrayInputStream
import com.tencent.mars.xlog.Mloger

object ZstdHelper {
    fun parse(data: String): String {
        val input = Base64Utils.decode(data)
        // 解压缩
        var out = "[]"
        try {
            val decompressed = ZstdInputStream(ByteArrayInputStream(input)).use { it.readBytes() }
            out = String(decompressed)
        } catch (e: Exception) {
            e.printStackTrace()
            Mloger.e("Zstd解析失败:${e}")
        }
        return out
    }

}
