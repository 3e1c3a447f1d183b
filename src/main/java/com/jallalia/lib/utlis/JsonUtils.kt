/*
 * Converts between JSON text and Kotlin objects with Gson, creating a new Gson instance on every
 * call. The parsing methods share one pattern: null or empty input, or a JsonElement that is JSON
 * null, returns null, and any Exception thrown by Gson is printed and also turned into null, so
 * callers cannot tell bad JSON from missing input. The reified inline variants recover the target
 * type at each call site, using anonymous TypeToken subclasses for generic shapes such as lists
 * and maps. The remaining methods serialize objects and check the outer shape of a string.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * json工具类
 *
 */
@Deprecated(message = "废弃,使用工具类中", replaceWith = ReplaceWith("JsonUtils", "com.jallalia.utlis.JsonUtils"))

object JsonUtils {


    // 范型T目的是转换返回什么类型对象

    /**
     * json 转换为cls的对象; null for empty input or text that does not parse.
     */
    fun <T> fromJson(str: String?, cls: Class<T>): T? {
        // TextUtils.isEmpty is true for both null and "", so either returns null before Gson is
        // called; a whitespace-only string still reaches Gson.
        if (TextUtils.isEmpty(str)) {
            return null
        }
        try {
            return Gson().fromJson(str, cls)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * json 转换对象
     * @param str
     * @param <T>
     * @return
     */
    inline fun <reified T> getJsonData(str: String?): T? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        try {
            // T::class.java carries no type arguments, so a T such as List<Foo> is parsed with
            // untyped elements; getJsonDataList and getDataJson keep the arguments through a
            // TypeToken.
            val gson = Gson()
            //noinspection unchecked
            return gson.fromJson<T>(str, T::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * json 转换对象
     * @param str
     * @param <T>
     * @return
     */
    inline fun <reified T> getJsonData(str: JsonElement?): T? {
        // A Kotlin null and a JsonNull element both skip parsing and fall through to the null
        // return.
        if (str != null && !str.isJsonNull) {
            try {
                val gson = Gson()
                //noinspection unchecked
                return gson.fromJson<T>(str, T::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * json转换为集合
     * @param str
     * @param <T>
     * @return
     */
    inline fun <reified T> getJsonDataList(str: String?): List<T>? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        try {
            val gson = Gson()
            // Because the function is inline and T is reified, the anonymous TypeToken records
            // List<T> with the caller's concrete T, so each element is built as T.
            return gson.fromJson<List<T>>(str, object : TypeToken<List<T>>() {

            }.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * json 转换对象
     * @param str
     * @param <T>
     * @return
     */
    inline fun <reified T> getDataJson(str: String?): T? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        try {
            val gson = Gson()
            // The same TypeToken approach as getJsonDataList, but for any T, so nested generic
            // types keep their arguments.
            return gson.fromJson<T>(str, object : TypeToken<T>() {

            }.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * json转换为集合
     * @param str
     * @param <T>
     * @return
     */
    inline fun <reified T> getJsonDataList(str: JsonElement?): List<T>? {
        if (str != null && !str.isJsonNull) {
            try {
                val gson = Gson()
                return gson.fromJson<List<T>>(str, object : TypeToken<List<T>>() {

                }.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * json转hashLIst
     *
     * @param str
     * @param <T>
     * @param <V>
     * @return
     */
    inline fun <reified V, reified T> getJsonDataHasMapList(str: String?): HashMap<V, List<T>>? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        try {
            val gson = Gson()
            // Keys are converted to V and values to List<T>; for example, {"a":[1,2]} with V as
            // String and T as Int gives a map from "a" to [1, 2].
            return gson.fromJson<HashMap<V, List<T>>>(str, object : TypeToken<HashMap<V, List<T>>>() {

            }.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * json转换
     * @param str
     * @return
     */
    fun toJsonData(str: Any?): String {
        // Returning "" here differs from Gson, which would write the text "null" for a null
        // object.
        if (str == null) {
            return ""
        }
        try {
            val gson = Gson()
            return gson.toJson(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * 判断字符串是否为json格式(对象或数组)
     *
     * @param str
     * @return
     */
    fun getJSONType(str: String?): Boolean {
        if (!TextUtils.isEmpty(str)) {
            // The !! cannot throw here, because isEmpty has already excluded null.
            val jsonStr = str!!.trim()
            // Only the first and last characters are checked after trimming, so " {abc} " returns
            // true and "[1,2" returns false; the content in between is never parsed.
            if (jsonStr.startsWith("{") && jsonStr.endsWith("}")
                || jsonStr.startsWith("[") && jsonStr.endsWith("]")
            ) {
                return true
            }
        }

        return false

    }

    /**
     * 获取json字符串
     */
    fun getJsonStr(any: Any): String {
        // Unlike toJsonData, this method has no null handling or catch, so any exception from Gson
        // reaches the caller.
        val gson = Gson()
        return gson.toJson(any)

    }

}
