/*
 * Delivers a delete-relation socket response to back.onSuss without binding it to a bean type. A
 * JsonElement is parsed into a plain Object graph, after a decode step when cmdOP is 252.
 * Exceptions from decoding, parsing or onSuss are logged, then reported through onFail.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.functions.Function2

class RelationDelSussCallback (private val back: SocketDataBack<Any?>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) :
    Function2<Any?, String, Unit> {

    override fun invoke(response: Any?, msg: String) {
        when(response){
            is JsonElement -> {
                if (response.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    // Typed Any? because Gson reads into Object here: objects become maps, arrays
                    // lists, and numbers Double, so a result of 1 arrives as 1.0.
                    val data :Any?= when (cmdOP) {
                        // 252: encoded payload, zstd for the bulk list hosts, Base64 otherwise
                        252 -> {
                            // These three hosts use ZstdHelper; all others use Base64 followed by
                            // UTF-8 decoding.
                            val json = if(host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                ZstdHelper.parse(response.toString())
                            }else {
                                String(Base64Utils.decode(response.toString()), Charsets.UTF_8)
                            }
                            Mloger.d("host: " + host + "\ndata: " + json)
                            api.gson.fromJson<Any>(
                                json,
                                object : TypeToken<Any>() {}.type)
                        }
                        else -> {
                            // Non-252 responses are deserialized straight from the JsonElement by
                            // a fresh default Gson.
                            Gson().fromJson<Any>(
                                response,
                                object : TypeToken<Any>() {}.type)
                        }
                    }
                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败" + e)
                    // Every caught exception maps to the same -1000 code and HttpCons.ERROR_NET
                    // message.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {}
            else -> {
                // Null or unexpected response types become success with null data; a String
                // response is silently dropped by the empty branch.
                back.onSuss?.invoke(null, msg)
            }
        }
    }

}
