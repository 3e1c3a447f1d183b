package com.jallalia.lib.utlis

import com.google.gson.Gson
import com.jallalia.utlis.Utils
import com.tencent.mmkv.MMKV

/**
 * Key-value stores by name, over MMKV. Each name is its own store, always in the app's MMKV folder
 * (files/mmkv): MMKV's own root moves to the user's folder once KefuAccount is first read (the
 * Chats list), and stores under it would start empty. The first use sets MMKV up there when
 * nothing else has. Values other than Boolean, Int, Long, Float and String are stored as their
 * Gson JSON.
 */
object MMKVUtils {

    private val root: String by lazy { Utils.getContext().filesDir.absolutePath + "/mmkv" }

    private fun rootDir(): String = root.also { if (MMKV.getRootDir() == null) MMKV.initialize(it) }

    /**
     * The store called name; with path, the store kept in the folder path under the MMKV root.
     */
    @JvmStatic
    @JvmOverloads
    fun getMmkv(name: String, path: String? = null): MMKV {
        val root = rootDir()
        return if (path.isNullOrEmpty()) MMKV.mmkvWithID(name, root) else MMKV.mmkvWithID(name, "$root/$path")
    }

    @JvmStatic
    fun put(name: String, key: String, value: Any?): Boolean {
        val mmkv = getMmkv(name)
        return when (value) {
            null -> {
                mmkv.removeValueForKey(key)
                true
            }
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            else -> mmkv.encode(key, Gson().toJson(value))
        }
    }

    @JvmStatic
    fun getString(name: String, key: String, defaultValue: String): String =
        getMmkv(name).decodeString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun getInt(name: String, key: String, defaultValue: Int): Int = getMmkv(name).decodeInt(key, defaultValue)

    @JvmStatic
    fun getLong(name: String, key: String, defaultValue: Long): Long = getMmkv(name).decodeLong(key, defaultValue)

    @JvmStatic
    fun getBool(name: String, key: String, defaultValue: Boolean): Boolean =
        getMmkv(name).decodeBool(key, defaultValue)

    @JvmStatic
    fun clearAll(name: String) {
        getMmkv(name).clearAll()
    }
}
