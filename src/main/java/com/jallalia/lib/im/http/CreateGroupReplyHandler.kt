/*
 * Turns a long-connection reply into a parsed object for a SocketDataBack, choosing how to decode
 * it from cmdOp and host. A JSON null, or any payload that is neither JSON nor a String, is
 * reported as success with null data. A String payload triggers no callback at all.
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
import kotlin.text.Charsets

internal class CreateGroupReplyHandler(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    var objectBean: Any? = null
                    // With cmdOp 252 the JSON value holds encoded text that must be decoded before
                    // Gson can parse it.
                    if (cmdOp == 252) {
                        // Encoded payload: zstd for these hosts, base64 otherwise
                        val tempData: String = when (host) {
                            "/group/members", "/relation/friends", "/message/group/msg_read_list" -> {
                                // Example: host "/relation/friends" goes through ZstdHelper, while
                                // every host outside these three is base64-decoded and read as
                                // UTF-8.
                                ZstdHelper.parse(data.toString())
                            }

                            else -> {
                                Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                            }
                        }
                        Mloger.d("host: $host\ndata: $tempData")
                        objectBean = api.gson.fromJson<Any>(
                            tempData,
                            CreateGroupRawTypeToken().type
                        )
                    } else {
                        // Other ops parse the JsonElement tree directly, using a fresh Gson rather
                        // than api.gson.
                        objectBean = Gson().fromJson(data, CreateGroupJsonTypeToken().type)
                    }
                    back.onSuss?.invoke(objectBean, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any exception from decoding, from parsing or from the onSuss call itself
                    // ends up here and is reported as code -1000 with HttpCons.ERROR_NET and no
                    // data.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
