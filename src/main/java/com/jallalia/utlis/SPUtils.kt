/*
 * Stores and reads key-value pairs in named SharedPreferences files. The runtime type of the value
 * or default picks the typed put or get call. Other types are written through Java serialization
 * as Base64 text and read back by getSerialized or the generic get. The overloads without a
 * Context use mContext, so init must run before any of them, or the lateinit access throws. The
 * overloads without a file name use the "life" file, and every overload opens its file in private
 * mode.
 */
package com.jallalia.utlis

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object SPUtils {
    val DEFAULT_NAME = "life"
    lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context
    }

    /**
     * This is reassigned on every put and get, so it holds whichever file was used last. Each put
     * and get works on its own file's preferences, not on this field, which another thread may
     * reassign meanwhile.
     */
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Writes go through apply, so they reach memory at once and disk later. A value that is not
     * Serializable makes serialize throw before apply, so nothing is written.
     */
    fun put(context: Context, FileKey: String, mode: Int, key: String, value: Any) {
        val sharedPreferences = context.getSharedPreferences(FileKey, mode).also { this.sharedPreferences = it }
        with(sharedPreferences.edit()) {
            when (value) {
                is Long -> {
                    putLong(key, value)
                }
                is String -> {
                    putString(key, value)
                }
                is Int -> {
                    putInt(key, value)
                }
                is Boolean -> { // 保存布尔类型数据
                    putBoolean(key, value)
                }
                is Float -> { // 保存浮点类型数据
                    putFloat(key, value)
                }
                else -> {
                    // A Serializable object becomes a Base64 string under the same key, so a later
                    // getString returns that encoded text.
                    putString(key, serialize(value))
                }
            }
            apply()
        }
    }


    /**
     * The getter follows the default's runtime type, so it must match what was stored: reading a
     * key saved by putInt with a Long default makes SharedPreferences throw ClassCastException.
     */
    operator fun get(
        context: Context,
        FileKey: String,
        mode: Int,
        key: String,
        value: Any
    ): Any {
        val sharedPreferences = context.getSharedPreferences(FileKey, mode).also { this.sharedPreferences = it }
        when (value) {
            is Long -> {
                return sharedPreferences.getLong(key, value)
            }
            is String -> {
                // Kotlin sees getString as nullable, so a null result becomes "" rather than the
                // default.
                return sharedPreferences.getString(key, value) ?: return ""
            }
            is Int -> {
                return sharedPreferences.getInt(key, value)
            }
            is Boolean -> {
                return sharedPreferences.getBoolean(key, value)
            }
            is Float -> {
                return sharedPreferences.getFloat(key, value)
            }
            else -> {
                // The default is serialized even when the key exists, and the stored Base64 text
                // is returned undecoded. getSerialized decodes it.
                return sharedPreferences.getString(key, serialize(value)) ?: return ""
            }
        }
    }

    /**
     * 保存自定义SP Name 的键值对
     */
    fun put(FileKey: String, key: String, value: Any) {
        // Objects of types without a typed overload reach the serialize branch through this Any
        // overload.
        put(mContext, FileKey, Context.MODE_PRIVATE, key, value)
    }

    fun put(FileKey: String, key: String, value: Int) {
        put(mContext, FileKey, Context.MODE_PRIVATE, key, value)
    }

    fun put(FileKey: String, key: String, value: Long) {
        put(mContext, FileKey, Context.MODE_PRIVATE, key, value)
    }

    fun put(FileKey: String, key: String, value: Float) {
        put(mContext, FileKey, Context.MODE_PRIVATE, key, value)
    }

    fun put(FileKey: String, key: String, value: Boolean) {
        put(mContext, FileKey, Context.MODE_PRIVATE, key, value)
    }

    fun put(FileKey: String, key: String, value: String) {
        put(mContext, FileKey, Context.MODE_PRIVATE, key, value)
    }

    /**
     * 保存默认SP Name 的键值对
     */
    fun put(key: String, value: Int) {
        put(mContext, DEFAULT_NAME, Context.MODE_PRIVATE, key, value)
    }

    fun put(key: String, value: Long) {
        put(mContext, DEFAULT_NAME, Context.MODE_PRIVATE, key, value)
    }

    fun put(key: String, value: Float) {
        put(mContext, DEFAULT_NAME, Context.MODE_PRIVATE, key, value)
    }

    fun put(key: String, value: Boolean) {
        put(mContext, DEFAULT_NAME, Context.MODE_PRIVATE, key, value)
    }

    fun put(key: String, value: String) {
        put(mContext, DEFAULT_NAME, Context.MODE_PRIVATE, key, value)
    }

    // 获取自定义SP Name 或默认SP Name 的值.
    fun get(FileKey: String, key: String, defValue: Int): Int {
        // The cast holds because an Int default sends the call down the getInt branch.
        return get(mContext, FileKey, Context.MODE_PRIVATE, key, defValue) as Int
    }

    fun get(key: String, defValue: Int): Int {
        return get(DEFAULT_NAME, key, defValue)
    }


    fun get(FileKey: String, key: String, defValue: Long): Long {
        return get(mContext, FileKey, Context.MODE_PRIVATE, key, defValue) as Long
    }

    fun get(key: String, defValue: Long): Long {
        return get(DEFAULT_NAME, key, defValue)
    }

    fun get(FileKey: String, key: String, defValue: Float): Float {
        return get(mContext, FileKey, Context.MODE_PRIVATE, key, defValue) as Float
    }

    fun get(key: String, defValue: Float): Float {
        return get(DEFAULT_NAME, key, defValue)
    }

    @JvmStatic
    fun get(FileKey: String, key: String, defValue: Boolean): Boolean {
        return get(mContext, FileKey, Context.MODE_PRIVATE, key, defValue) as Boolean
    }

    @JvmStatic
    fun get(key: String, defValue: Boolean): Boolean {
        return get(DEFAULT_NAME, key, defValue)
    }

    @JvmStatic
    fun get(FileKey: String, key: String, defValue: String): String {
        return get(mContext, FileKey, Context.MODE_PRIVATE, key, defValue) as String
    }

    fun get(key: String, defValue: String): String {
        return get(DEFAULT_NAME, key, defValue)
    }

    /** The same, typed by the caller: get<Boolean>(file, key, false). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(FileKey: String, key: String, defValue: T): T {
        val result = get(mContext, FileKey, Context.MODE_PRIVATE, key, defValue)
        // A String result with a non-String default means the stored value is serialized text, so
        // it is decoded, and a failed decode returns the default. For get("f", "user", guest): a
        // stored User comes back as that User, and an absent key decodes the serialized guest into
        // a new copy of guest.
        if (result is String && defValue !is String) return (serialize<Any>(result) as T?) ?: defValue
        return result as T
    }


    // 读取序列化保存的对象
    fun <T> getSerialized(FileKey: String, key: String): T? {
        // The empty-string default sends the read down the String branch, so a missing key gives
        // "" and then null.
        val obj = get(mContext, FileKey, Context.MODE_PRIVATE, key, "")
        val value = obj as? String ?: return null
        if (TextUtils.isEmpty(value)) return null
        // The cast to T is unchecked, so a stored object of another class fails only where the
        // caller uses the result.
        return serialize<Any>(value) as T

    }

    @JvmOverloads
    fun clear(name: String = DEFAULT_NAME) {
        with(mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()) {
            clear()
            apply()
        }
    }

    // 序列化
    @Throws(IOException::class)
    private fun <A> serialize(obj: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(obj)
        // Base64.DEFAULT wraps long output with line breaks, and decoding with the same flag
        // accepts them.
        val result = String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT))
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return result
    }

    // 反序列化
    private fun <T> serialize(value: String): T? {

        try {
            // Malformed Base64, a stored class absent from the classpath, or any other read
            // failure lands in the catch and gives null.
            val byteArrayInputStream = ByteArrayInputStream(Base64.decode(value.toByteArray(), Base64.DEFAULT))
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            val obj = objectInputStream.readObject() as T
            byteArrayInputStream.close()
            objectInputStream.close()
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }
}
