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
    }

    fun getAsString(key: String): String? {
        val file = fileOf(key)
        if (!file.exists()) return null
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    fun getAsObject(key: String): Any? {
        val file = fileOf(key)
        if (!file.exists()) return null
        return try {
            ObjectInputStream(ByteArrayInputStream(file.readBytes())).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    fun remove(key: String): Boolean = fileOf(key).delete()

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
