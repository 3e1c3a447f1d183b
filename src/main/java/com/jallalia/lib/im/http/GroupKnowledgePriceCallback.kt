/*
 * Turns a socket response into a BeanGroupKnowledgeParam and hands it to a SocketDataBack. When
 * cmdOP is 252, the element's text is decoded to JSON, by Base64 or zstd depending on host, and
 * parsed with api.gson. For any other cmdOP, a new Gson parses the JsonElement directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class GroupKnowledgePriceCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // A JSON null reports success with a null result before any decoding is tried.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val result: Any? = if (cmdOP == 252) {
                    // These hosts send zstd-compressed payloads, the others Base64-encoded UTF-8
                    val json = if (host != "/group/members"
                        && host != "/relation/friends"
                        && host != "/message/group/msg_read_list"
                    ) {
                        val decodedData = Base64Utils.decode(data.toString())
                        String(decodedData, Charsets.UTF_8)
                    } else {
                        ZstdHelper.parse(data.toString())
                    }
                    Mloger.d("host: $host\ndata: $json")
                    api.gson.fromJson<Any>(json, GroupKnowledgePriceStringTypeToken().type)
                } else {
                    Gson().fromJson<Any>(data, GroupKnowledgePriceElementTypeToken().type)
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25" + e)
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
            return
        }
        // A payload that is neither a JsonElement nor a String succeeds with null. A String
        // payload fires neither callback.
        if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
