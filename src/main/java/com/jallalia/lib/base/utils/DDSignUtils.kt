/*
 * Computes MD5 signatures over a canonical form of a JSON request body, placing the secret both
 * before and after that text. sign gets the canonical form by letting Gson parse into a TreeMap
 * and write it back out. signWithJson instead rebuilds the object with sortAsciiJson, ordering
 * keys with ASCIIComparator. Both log each step and return an empty string if any exception
 * occurs.
 */
package com.jallalia.lib.base.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.EncryptUtils
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.Collections
import java.util.TreeMap

object DDSignUtils {
    /**
     * TreeMap keeps the top-level keys in natural String order, while nested values stay as
     * unsorted JsonElement trees.
     */
    private val mMapType: Type = object : TypeToken<TreeMap<String, JsonElement>>(){}.type
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    const val APP_SECRET = "YOUR_APP_SECRET"

    /**
     * 签名 sign
     */
    fun sign(appSecret: String, data: String): String {
        try {
            // For example {"b":1,"a":2} becomes {"a":2,"b":1}; only the top level is reordered.
            val signStr = gson.toJson(gson.fromJson<TreeMap<String, JsonElement>>(data, mMapType))
            LogUtil.d("signStr = $signStr")
            val sign = EncryptUtils.encryptMD5ToString("$appSecret$signStr$appSecret")
            LogUtil.d("sign = $sign")
            return sign
        }catch (ex: Exception){
            LogUtil.e(ex.message ?: "")
        }
        return ""
    }

    /**
     * 签名 sign
     */
    fun signWithJson(appSecret: String, data: String): String {
        try {
            val signWithJsonStr = sortAsciiJson(data)
            LogUtil.d("signWithJsonStr = $signWithJsonStr")
            val signWithJson = EncryptUtils.encryptMD5ToString("$appSecret$signWithJsonStr$appSecret")
            LogUtil.d("signWithJson = $signWithJson")
            return signWithJson
        }catch (ex: Exception){
            LogUtil.e(ex.message ?: "")
        }
        return ""
    }

    /**
     * 按照 ASCII 码对 JSON 数据进行排序
     */
    private fun sortAsciiJson(json: String): String {
        try {
            val jsonObj = JSONObject(json)
            val keyList = ArrayList<String>()
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                keyList.add(iterator.next().toString())
            }
            //排序
            Collections.sort(keyList, ASCIIComparator())
            val stringBuffer = StringBuffer()
            stringBuffer.append("{")
            for (i in 0 until keyList.size) {
                val key = keyList[i]
                // getString turns nested objects and arrays into their JSON text and numbers or
                // booleans into plain strings.
                val value = jsonObj.getString(key)
                if (i != 0) {
                    stringBuffer.append(",")
                }
                // Text starting with { or [ is inserted raw as JSON; anything else is quoted by
                // Gson, so {"n":5} is written as {"n":"5"}.
                if (value.startsWith("{") || value.startsWith("[")) {
                    stringBuffer.append(String.format("\"%s\":%s", key, value))
                } else {
                    stringBuffer.append(String.format("\"%s\":%s", key, gson.toJson(value)))
                }
            }
            stringBuffer.append("}")
            return stringBuffer.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

}
