package com.jallalia.lib.im.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The IM module's own small store (user id, token), in a SharedPreferences file of its own so
 * that logging out can clear it without touching the app's other settings.
 */
object IMSPUtils {

    private const val FILE_NAME = "im_sp"

    private var sp: SharedPreferences? = null

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    private fun prefs(): SharedPreferences =
        sp ?: throw IllegalStateException("IMSPUtils.init(context) has not been called")

    /**
     * Stores a String, Int, Long, Boolean or Float; any other value is stored as its text.
     */
    fun put(key: String, value: Any) {
        val editor = prefs().edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getLong(key: String, default: Long = 0L): Long = prefs().getLong(key, default)

    fun getString(key: String, default: String = ""): String = prefs().getString(key, default) ?: default

    fun clear() {
        sp?.edit()?.clear()?.apply()
    }
}
