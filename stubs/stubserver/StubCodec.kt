// Stand-in server (stubs/stubserver): the encodings the app's servers use. Entrance, SaaS and cloud
// IP-list bodies go through the app's own AESHelper (the server holds no key of its own); socket
// frames follow the app's IM (16-byte header) and LS (20-byte header) socket code; task replies carry
// Base64 or Zstd data as the app's BaseSocketApi reads them.
package stubserver

import com.github.luben.zstd.Zstd
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jallalia.utlis.AESHelper
import java.nio.ByteBuffer
import java.security.Security
import java.util.Base64

object StubCodec {

    val gson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

    init {
        // The app encrypts with "AES/CBC/PKCS7Padding", which a plain JVM only knows through a
        // provider such as Bouncy Castle (Android and Robolectric have one); register it when it is on
        // the class path and not there yet.
        try {
            if (Security.getProvider("BC") == null) {
                val p = Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                    .getDeclaredConstructor().newInstance() as java.security.Provider
                Security.addProvider(p)
            }
        } catch (e: Throwable) {
            // no provider on the class path: Robolectric or Android supply the cipher
        }
    }

    fun encrypt(plain: String): String = AESHelper.encryptV2(plain)
        ?: throw IllegalStateException("AESHelper.encryptV2 failed")

    /** The body of an entrance/SaaS request: the encrypted text, sent raw or as a JSON string. */
    fun decryptBody(raw: String): JsonObject? {
        var text = raw.trim()
        if (text.isEmpty()) return null
        if (text.startsWith("\"")) text = try {
            JsonParser.parseString(text).asString
        } catch (e: Exception) {
            text.trim('"')
        }
        val plain = AESHelper.decryptV2(text) ?: return null
        return try {
            JsonParser.parseString(plain).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    fun b64(s: String): String = Base64.getEncoder().encodeToString(s.toByteArray(Charsets.UTF_8))

    fun b64Decode(s: String): String = String(Base64.getMimeDecoder().decode(s.trim()), Charsets.UTF_8)

    /** Zstd frame of the UTF-8 text, Base64-encoded (read by the app's ZstdHelper.parse). */
    fun zstd(s: String): String = Base64.getEncoder().encodeToString(Zstd.compress(s.toByteArray(Charsets.UTF_8)))

    fun tree(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        else -> gson.toJsonTree(v)
    }

    fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
        val o = JsonObject()
        pairs.forEach { (k, v) -> o.add(k, tree(v)) }
        return o
    }

    fun arr(items: Iterable<Any?>): JsonArray {
        val a = JsonArray()
        items.forEach { a.add(tree(it)) }
        return a
    }

    fun reply(code: Int, msg: String, data: Any?): String = gson.toJson(obj("code" to code, "msg" to msg, "data" to data))

    // ---- socket frames ----

    class Packet(val op: Int, val seq: Long, val body: String)

    private fun putInt(b: ByteBuffer, v: Long, size: Int) {
        when (size) {
            2 -> b.putShort(v.toInt().toShort())
            else -> b.putInt(v.toInt())
        }
    }

    /** IM socket: len(4) headerLen=16(2) version(2) op(4) seq(4) + UTF-8 body. */
    fun imFrame(op: Int, seq: Long, body: String): ByteArray {
        val bytes = body.toByteArray(Charsets.UTF_8)
        val b = ByteBuffer.allocate(16 + bytes.size)
        putInt(b, 16L + bytes.size, 4)
        putInt(b, 16, 2)
        putInt(b, 1003, 2)
        putInt(b, op.toLong(), 4)
        putInt(b, seq, 4)
        b.put(bytes)
        return b.array()
    }

    fun readIm(bytes: ByteArray): List<Packet> {
        val out = ArrayList<Packet>()
        var off = 0
        while (bytes.size - off >= 16) {
            val b = ByteBuffer.wrap(bytes, off, bytes.size - off)
            val len = b.getInt()
            val hdr = b.getShort().toInt()
            b.getShort()
            val op = b.getInt()
            val seq = b.getInt().toLong() and 0xffffffffL
            if (len < 16 || len > bytes.size - off || hdr < 16 || hdr > len) break
            out.add(Packet(op, seq, String(bytes, off + hdr, len - hdr, Charsets.UTF_8)))
            off += len
        }
        return out
    }

    /** LS socket: headerLen=20(4) version(4) op(4) seq(4) bodyLen(4) + UTF-8 body. */
    fun lsFrame(op: Int, seq: Long, body: String, version: Long = 10L): ByteArray {
        val bytes = body.toByteArray(Charsets.UTF_8)
        val b = ByteBuffer.allocate(20 + bytes.size)
        b.putInt(20)
        b.putInt(version.toInt())
        b.putInt(op)
        b.putInt(seq.toInt())
        b.putInt(bytes.size)
        b.put(bytes)
        return b.array()
    }

    fun readLs(bytes: ByteArray): List<Packet> {
        val out = ArrayList<Packet>()
        var off = 0
        while (bytes.size - off >= 20) {
            val b = ByteBuffer.wrap(bytes, off, bytes.size - off)
            val hdr = b.getInt()
            b.getInt()
            val op = b.getInt()
            val seq = b.getInt().toLong() and 0xffffffffL
            val len = b.getInt()
            if (hdr < 20 || len < 0 || hdr.toLong() + len > bytes.size - off) break
            out.add(Packet(op, seq, String(bytes, off + hdr, len, Charsets.UTF_8)))
            off += hdr + len
        }
        return out
    }

    fun str(o: JsonObject?, key: String): String? {
        val e = o?.get(key) ?: return null
        if (e.isJsonNull) return null
        return if (e.isJsonPrimitive) e.asString else e.toString()
    }

    fun long(o: JsonObject?, key: String, def: Long = 0L): Long = str(o, key)?.let {
        it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong()
    } ?: def

    fun int(o: JsonObject?, key: String, def: Int = 0): Int = long(o, key, def.toLong()).toInt()

    fun longs(o: JsonObject?, key: String): List<Long> {
        val e = o?.get(key) ?: return emptyList()
        return when {
            e.isJsonArray -> e.asJsonArray.mapNotNull { if (it.isJsonPrimitive) it.asString.toDoubleOrNull()?.toLong() else null }
            e.isJsonPrimitive -> e.asString.split(",").mapNotNull { it.trim().toLongOrNull() }
            else -> emptyList()
        }
    }

    fun prim(v: String) = JsonPrimitive(v)
}
