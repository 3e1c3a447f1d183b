/*
 * Wraps Gson to turn JSON text or a parsed JsonElement into objects, and objects back into JSON
 * text. Every reader is inline with a reified type, so each call site fixes its own target type.
 * The deprecated readers pass only the raw class, while getDataJson builds a TypeToken that
 * carries the full generic type. On the read side, null or empty input and any thrown exception
 * give null.
 */
package com.jallalia.utlis

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

object JsonUtils {

    @Deprecated("统一使用getDataJson 不会出现嵌套解析失败问题")
    inline fun <reified T> getJsonData(str: String?): T? {
        if (TextUtils.isEmpty(str)) return null
        return try {
            // T::class.java drops generic arguments, so a T such as List<Item> gets elements that
            // Gson builds as generic maps instead of Item.
            Gson().fromJson(str, T::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Deprecated("统一使用getDataJson 不会出现嵌套解析失败问题")
    inline fun <reified  T> getJsonData(str: JsonElement?): T? {
        if (str == null || str.isJsonNull ) return null
        return try {
            Gson().fromJson(str , T::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Deprecated("统一使用getDataJson 不会出现嵌套解析失败问题")
    inline fun <reified  T> getJsonDataList(str: String?): MutableList<T>? {
        if (TextUtils.isEmpty(str)) return null
        try {
            val gson = Gson()
            // The anonymous TypeToken subclass records MutableList<T> with T fixed at the call
            // site, so elements come out as T rather than as maps.
            return gson.fromJson(str, object : TypeToken<MutableList<T>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 按完整泛型类型解析，支持嵌套结构
     */
    inline fun <reified  T> getDataJson(str: String?): T? {
        if (TextUtils.isEmpty(str)) return null
        try {
           // Because T is reified, TypeToken<T> keeps every nested argument:
           // getDataJson<Map<String, List<Item>>>(text) yields Item values at the innermost level.
           return Gson().fromJson(str, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 按完整泛型类型解析，支持嵌套结构
     */
    inline fun <reified  T> getDataJson(str: JsonElement?): T? {
        if (str == null || str.isJsonNull ) return null
        try {
              return Gson().fromJson(str, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Deprecated("统一使用getDataJson 不会出现嵌套解析失败问题")
    inline fun <reified  T> getJsonDataList(str: JsonElement?): MutableList<T>? {
        if (str == null || str.isJsonNull ) return null
        try {
            val gson = Gson()
             return gson.fromJson(str, object : TypeToken<MutableList<T>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    inline fun <reified V, reified T> getJsonDataHasMapList(str: String?): HashMap<V, MutableList<T>>? {
        if (TextUtils.isEmpty(str)) return null
        try {
            val gson = Gson()
            // JSON object keys are strings, and Gson converts each one to V, so an Int V needs
            // keys such as "1".
            return gson.fromJson(str, object : TypeToken<HashMap<V, MutableList<T>>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun toJsonData(str: Any?): String {
        // A null object gives an empty string, not the text "null", and so does any failure inside
        // Gson.
        if (str == null) return ""
        try {
            return Gson().toJson(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getJSONType(str: String?): Boolean {
        if (TextUtils.isEmpty(str)) return false
        var str = str!!.trim()
        // Only the first and last characters after trimming are checked, so "{not json}" passes;
        // the contents are never parsed.
        return if (str.startsWith("{") && str.endsWith("}") || str.startsWith("[") && str.endsWith("]")) {
            true
        } else false

    }

    /**
     * 将对象转为json字符串
     */
    fun getJsonStr(any: Any): String {
        // Unlike toJsonData, this lets a Gson failure propagate to the caller.
        return Gson().toJson(any)
    }

}
