/*
 * Sends three address-book requests through the socket client and turns each reply into typed
 * callbacks on a SocketDataBack. Each method builds a parameter map and wraps it in a
 * BaseTaskWrapper with a path, outTimer and the command code. It hands the wrapper to
 * SocketClient.sendTask and returns the SocketDataBack, whose onSuss and onFail are invoked from
 * the wrapper's handlers. Under command 252, replies are Base64 text that is decoded to UTF-8 JSON
 * before Gson parses it. Other command codes parse the JsonElement directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object AddrBookSocketApi : BaseSocketApi() {
    /**
     * Every method copies this value and compares it with 252 to pick the Base64 branch, so
     * changing it switches all three to direct JsonElement parsing.
     */
    override var cmdOP: Int = 252

    /**通讯录*/
    fun addrBookMatch(
        phones: List<String?>,
        isAdd: Boolean? = null,
        isDel: Boolean,
    ) = SocketDataBack<List<IMBeanFriend?>>().apply {
        // The map carries "phones" and "del" always, and "is_add" only when isAdd is non-null; for
        // example, isAdd = null and isDel = true sends just phones and del = true.
        val map = HashMap<String, Any>()
        map["phones"] = phones
        isAdd?.let {
            map["is_add"] = isAdd
        }
        map["del"] = isDel
        // Copied once so the parse branch matches the code the task was built with, even if the
        // var cmdOP is reassigned before the reply arrives.
        val cmd = cmdOP
        BaseTaskWrapper("/addr_book/match", map, outTimer, cmd, true).setOnSuss { data, errMsg ->
            if (data is JsonElement) {
                // A JSON null reply counts as success with a null list rather than a parse error.
                if (data.isJsonNull) {
                    onSuss?.invoke(null, errMsg)
                    return@setOnSuss
                }
                try {
                    val dataB: List<IMBeanFriend?>? = if (cmd == 252) {
                        // Long-connection payloads arrive Base64 encoded
                        val decodedData: ByteArray = Base64Utils.decode(data.toString())
                        // The bytes are read as UTF-8 and logged before parsing, so the raw text
                        // is visible even when Gson then fails.
                        val mDataStr = String(decodedData, Charsets.UTF_8)
                        Mloger.d("host: /addr_book/match\ndata: ${mDataStr}")
                        // Uses the gson instance from BaseSocketApi, and the target type allows
                        // null entries in the list.
                        gson.fromJson(
                            mDataStr, object : TypeToken<List<IMBeanFriend?>?>() {}.type
                        )
                    } else {
                        // Without the Base64 layer, a fresh Gson maps the element tree straight to
                        // the list.
                        Gson().fromJson(
                            data, object : TypeToken<List<IMBeanFriend?>?>() {}.type
                        )
                    }
                    onSuss?.invoke(dataB, errMsg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any decode or parse exception reaches the caller as code -1000 with
                    // HttpCons.ERROR_NET and no data, so it looks like a network failure.
                    onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } else if (data !is String) {
                // Reached for data that is neither a JsonElement nor a String, including null; a
                // String reply triggers no callback at all.
                onSuss?.invoke(null, errMsg)
            }
        }.setOnFail { code, errMsg, data ->
            onFail?.invoke(code, errMsg, data as? JsonElement)
        }.run { SocketClient.sendTask(this) };
    }

    /**通讯录*/
    fun addrBookLook() = SocketDataBack<List<String>>().apply {
        // Sends no parameters; only the path tells the server what is asked for.
        val map = HashMap<String, Any>()
        val cmd = cmdOP
        BaseTaskWrapper(
            "/addr_book/look", map, outTimer, cmd, true
        ).setOnSuss { data, errMsg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    onSuss?.invoke(null, errMsg)
                    return@setOnSuss
                }
                try {
                    // Follows the same decode, log, parse and error path as addrBookMatch, but
                    // yields a list of strings.
                    val dataB: List<String>? = if (cmd == 252) {
                        // Long-connection payloads arrive Base64 encoded
                        val decodedData: ByteArray = Base64Utils.decode(data.toString())
                        val mDataStr = String(decodedData, Charsets.UTF_8)
                        Mloger.d("host: /addr_book/look\ndata: ${mDataStr}")
                        gson.fromJson(
                            mDataStr, object : TypeToken<List<String?>?>() {}.type
                        )
                    } else {
                        Gson().fromJson(
                            data, object : TypeToken<List<String?>?>() {}.type
                        )
                    }
                    onSuss?.invoke(dataB, errMsg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } else if (data !is String) {
                onSuss?.invoke(null, errMsg)
            }
        }.setOnFail { code, errMsg, data ->
            onFail?.invoke(code, errMsg, data as? JsonElement)
        }.run { SocketClient.sendTask(this) };
    }

    /**通讯录 - 查询用户*/
    fun addrBookLookR() = SocketDataBack<List<IMBeanFriend>?>().apply {
        // Like addrBookLook, it sends an empty map; it differs only in path and in parsing to
        // IMBeanFriend entries.
        val map = HashMap<String, Any>()
        val cmd = cmdOP
        BaseTaskWrapper(
            "/addr_book/lookR", map, outTimer, cmd, true
        ).setOnSuss { data, errMsg ->
            if (data is JsonElement) {
                if (data.isJsonNull) {
                    onSuss?.invoke(null, errMsg)
                    return@setOnSuss
                }
                try {
                    val dataB: List<IMBeanFriend>? = if (cmd == 252) {
                        // Long-connection payloads arrive Base64 encoded
                        val decodedData: ByteArray = Base64Utils.decode(data.toString())
                        val mDataStr = String(decodedData, Charsets.UTF_8)
                        Mloger.d("host: /addr_book/lookR\ndata: ${mDataStr}")
                        gson.fromJson(
                            mDataStr, object : TypeToken<List<IMBeanFriend?>?>() {}.type
                        )
                    } else {
                        Gson().fromJson(
                            data, object : TypeToken<List<IMBeanFriend?>?>() {}.type
                        )
                    }
                    onSuss?.invoke(dataB, errMsg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Failures here behave as in the other two methods: onFail with -1000 and no
                    // data, never onSuss.
                    onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            } else if (data !is String) {
                onSuss?.invoke(null, errMsg)
            }
        }.setOnFail { code, errMsg, data ->
            onFail?.invoke(code, errMsg, data as? JsonElement)
        }.run { SocketClient.sendTask(this) };
    }
}
