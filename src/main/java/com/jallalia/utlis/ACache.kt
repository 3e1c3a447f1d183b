package com.jallalia.utlis

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * A small disk cache: one file per key in a folder, holding a string or a serialized object.
 */
class ACache private constructor(private val cacheDir: File) {

    private fun fileOf(key: String) = File(cacheDir, key.hashCode().toString())

    /** Holds the time (ms) after which the entry of key is stale, for entries put with a save time. */
    private fun deadlineOf(key: String) = File(cacheDir, key.hashCode().toString() + ".t")

    /** Drops the entry of key when its save time has passed; true when it did. */
    private fun dropIfDue(key: String): Boolean {
        val deadline = deadlineOf(key).takeIf { it.exists() }?.readText()?.toLongOrNull() ?: return false
        if (System.currentTimeMillis() <= deadline) return false
        remove(key)
        return true
    }

    private fun ensureDir() {
        if (!cacheDir.exists()) cacheDir.mkdirs()
    }

    /**
     * Writes value under key (null removes the key); false when the file could not be written.
     */
    fun put(key: String, value: String?): Boolean {
        if (value == null) {
            remove(key)
            return true
        }
        return try {
            ensureDir()
            fileOf(key).writeText(value, Charsets.UTF_8)
            deadlineOf(key).delete()
            true
        } catch (e: Exception) {
            false
        }
    }

    fun put(key: String, value: Serializable?) {
        if (value == null) {
            remove(key)
            return
        }
        val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(value) } }
        ensureDir()
        fileOf(key).writeBytes(bytes.toByteArray())
        deadlineOf(key).delete()
    }

    /** As put(key, value), the entry being dropped saveTime seconds from now. */
    fun put(key: String, value: Serializable?, saveTime: Int) {
        if (value is String) put(key, value) else put(key, value)
        if (value != null) deadlineOf(key).writeText((System.currentTimeMillis() + saveTime * 1000L).toString())
    }

    fun getAsString(key: String): String? {
        val file = fileOf(key)
        if (!file.exists() || dropIfDue(key)) return null
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    fun getAsObject(key: String): Any? {
        val file = fileOf(key)
        if (!file.exists() || dropIfDue(key)) return null
        return try {
            ObjectInputStream(ByteArrayInputStream(file.readBytes())).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    fun remove(key: String): Boolean = fileOf(key).delete().also { deadlineOf(key).delete() }

    fun clear() {
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    companion object {
        private val instances = ConcurrentHashMap<String, ACache>()

        @JvmStatic
        fun get(context: Context): ACache = get(context, "ACache")

        @JvmStatic
        fun get(context: Context, cacheName: String): ACache = get(File(context.cacheDir, cacheName))

        @JvmStatic
        fun get(cacheDir: File): ACache = instances.getOrPut(cacheDir.absolutePath) { ACache(cacheDir) }

        /** Drops a cache folder with all its entries. */
        @JvmStatic
        fun removerACache(cacheDir: File) {
            instances.remove(cacheDir.absolutePath)
            cacheDir.deleteRecursively()
        }
    }
}
