/*
 * Turns a successful socket reply into a parsed result for the wrapped SocketDataBack. A
 * JsonElement reply is decoded according to cmdOp: for 252 its text is unpacked (Zstd for three
 * hosts, Base64 for the rest) and parsed with the api's Gson; for any other op the element is
 * parsed directly. JSON null and non-JSON, non-String data reach onSuss as null, and any decoding
 * or parsing error goes to onFail.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

internal class ScreenChangeSuccessCallback(
    private val back: SocketDataBack<Any>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    /**
     * Target type for the decoded-text path; with Any, Gson builds generic maps, lists and
     * primitives.
     */
    private class StringPayloadType : TypeToken<Any>()

    /**
     * Target type for parsing the raw JsonElement when cmdOp is not 252.
     */
    private class ElementPayloadType : TypeToken<Any>()

    override operator fun invoke(data: Any?, msg: String) {
        when (data) {
            is JsonElement -> {
                // A JSON null counts as success with no result, so no decoding is attempted.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    val dataBean = when (cmdOp) {
                        // Long-connection payloads arrive Zstd- or Base64-encoded
                        252 -> {
                            // Only these three hosts are Zstd-decoded; every other host under op
                            // 252 is Base64-decoded and read as UTF-8.
                            val text = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list")
                                ZstdHelper.parse(data.toString())
                            else
                                Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                            Mloger.d("host: $host\ndata: $text")
                            api.gson.fromJson<Any>(text, StringPayloadType().type)
                        }
                        else -> {
                            // A new Gson with default settings is used here, not api.gson, so
                            // adapters on the api's instance do not apply.
                            Gson().fromJson<Any>(data, ElementPayloadType().type)
                        }
                    }
                    // This call sits inside the try, so an exception thrown by onSuss is also
                    // caught and reported through onFail.
                    back.onSuss?.invoke(dataBean, msg)
                } catch (e: Exception) {
                    // Logs the error, then reports code -1000 with HttpCons.ERROR_NET and no data.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {
            }
            else -> {
                // Null or any other non-JSON data is still treated as success, with a null result.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
