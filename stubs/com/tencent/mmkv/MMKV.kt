// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV, native): a key-value store per id, kept in memory and
// written through to a plain file <rootDir>/<id> (type-tagged entries via DataOutputStream) on each change.
package com.tencent.mmkv

import android.content.Context
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MMKV private constructor(private val file: File) {

    private val values = LinkedHashMap<String, Any>()

    init {
        load()
    }

    fun encode(key: String, value: Boolean): Boolean = put(key, value)
    fun encode(key: String, value: Int): Boolean = put(key, value)
    fun encode(key: String, value: Long): Boolean = put(key, value)
    fun encode(key: String, value: Float): Boolean = put(key, value)
    fun encode(key: String, value: String?): Boolean = put(key, value)

    fun decodeBool(key: String): Boolean = decodeBool(key, false)
    /**
     * Entries here keep the type they were written with. So a decoder of another type gives its
     * default (decodeBool of an Int key) or a converted number (decodeFloat of an Int key gives
     * that number as a float). MMKV itself stores no type with a value, so its decoders read the
     * stored bytes as the type asked for.
     */
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = get(key) as? Boolean ?: defaultValue
    fun decodeInt(key: String): Int = decodeInt(key, 0)
    fun decodeInt(key: String, defaultValue: Int): Int = (get(key) as? Number)?.toInt() ?: defaultValue
    fun decodeLong(key: String): Long = decodeLong(key, 0L)
    fun decodeLong(key: String, defaultValue: Long): Long = (get(key) as? Number)?.toLong() ?: defaultValue
    fun decodeFloat(key: String): Float = decodeFloat(key, 0f)
    fun decodeFloat(key: String, defaultValue: Float): Float = (get(key) as? Number)?.toFloat() ?: defaultValue
    fun decodeString(key: String): String? = decodeString(key, null)
    fun decodeString(key: String, defaultValue: String?): String? = get(key) as? String ?: defaultValue

    fun containsKey(key: String): Boolean = synchronized(this) { values.containsKey(key) }

    fun allKeys(): Array<String>? = synchronized(this) { if (values.isEmpty()) null else values.keys.toTypedArray() }

    fun removeValueForKey(key: String) {
        synchronized(this) {
            if (values.remove(key) != null) save()
        }
    }

    fun clearAll() {
        synchronized(this) {
            values.clear()
            save()
        }
    }

    private fun get(key: String): Any? = synchronized(this) { values[key] }

    private fun put(key: String, value: Any?): Boolean = synchronized(this) {
        if (value == null) values.remove(key) else values[key] = value
        save()
    }

    private fun load() {
        if (!file.isFile) return
        try {
            DataInputStream(FileInputStream(file).buffered()).use { input ->
                val n = input.readInt()
                repeat(n) {
                    val key = input.readUTF()
                    values[key] = when (val type = input.readByte().toInt()) {
                        T_BOOL -> input.readBoolean()
                        T_INT -> input.readInt()
                        T_LONG -> input.readLong()
                        T_FLOAT -> input.readFloat()
                        T_STRING -> ByteArray(input.readInt()).also { input.readFully(it) }.toString(Charsets.UTF_8)
                        else -> throw IllegalStateException("bad entry type $type")
                    }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("MMKV", "can't read ${file.path}, starting empty", e)
            values.clear()
        }
    }

    private fun save(): Boolean = try {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        DataOutputStream(FileOutputStream(tmp).buffered()).use { out ->
            out.writeInt(values.size)
            for ((key, value) in values) {
                out.writeUTF(key)
                when (value) {
                    is Boolean -> { out.writeByte(T_BOOL); out.writeBoolean(value) }
                    is Int -> { out.writeByte(T_INT); out.writeInt(value) }
                    is Long -> { out.writeByte(T_LONG); out.writeLong(value) }
                    is Float -> { out.writeByte(T_FLOAT); out.writeFloat(value) }
                    else -> {
                        val bytes = value.toString().toByteArray(Charsets.UTF_8)
                        out.writeByte(T_STRING); out.writeInt(bytes.size); out.write(bytes)
                    }
                }
            }
        }
        tmp.renameTo(file)
    } catch (e: Exception) {
        android.util.Log.e("MMKV", "can't write ${file.path}", e)
        false
    }

    companion object {
        private const val T_BOOL = 1
        private const val T_INT = 2
        private const val T_LONG = 3
        private const val T_FLOAT = 4
        private const val T_STRING = 5
        private const val DEFAULT_ID = "mmkv.default"

        private var rootDir: String? = null
        private val instances = HashMap<String, MMKV>()

        /** Sets the folder the stores live in; returns it. */
        @JvmStatic
        fun initialize(rootDir: String): String {
            File(rootDir).mkdirs()
            this.rootDir = rootDir
            return rootDir
        }

        @JvmStatic
        fun initialize(context: Context): String = initialize(context.filesDir.absolutePath + "/mmkv")

        @JvmStatic
        fun getRootDir(): String? = rootDir

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV =
            mmkvWithID(mmapID, rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first."))

        @JvmStatic
        fun mmkvWithID(mmapID: String, rootPath: String): MMKV = synchronized(instances) {
            val file = File(rootPath, mmapID)
            instances.getOrPut(file.absolutePath) { MMKV(file) }
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID(DEFAULT_ID)
    }
}
