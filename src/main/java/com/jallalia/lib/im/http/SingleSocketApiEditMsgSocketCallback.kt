/*
 * Delivers an edit-message socket reply to back.onSuss as a BeanBase, together with the second
 * argument. A parse error is reported to back.onFail instead. A JSON null or any payload other
 * than a JsonElement or String yields success with null data, and String payloads are dropped
 * without a callback. Replies under cmdOp 252 carry encoded text that is decoded first.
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
import kotlin.jvm.functions.Function2
import kotlin.text.Charsets

class SingleSocketApiEditMsgSocketCallback(private val back: SocketDataBack<Any?>,
                                           private val cmdOp :Int,
                                           private val host: String,
                                           private val api: BaseSocketApi) : Function2<Any?, String, Unit> {
    override fun invoke(p1: Any?, p2: String) {
        when (p1) {
            is JsonElement -> {
                // Returning here keeps a JSON null away from the decoders and reports it as
                // success with no data.
                if (p1.isJsonNull) {
                    back.onSuss?.invoke(null, p2)
                    return
                }
                try {
                    val data: Any?
                    if (cmdOp == 252) {
                        // For cmdOp 252, these three hosts are decompressed by ZstdHelper and
                        // every other host is Base64-decoded to UTF-8.
                        val _data = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(p1.toString())
                        } else {
                            Base64Utils.decode(p1.toString()).toString(Charsets.UTF_8)
                        }
                        Mloger.d("host: $host\ndata: ${_data}")
                        data = api.gson.fromJson(_data, SingleSocketApiEditMsgParsedType().type)
                    } else {
                        // Other commands parse the JsonElement itself with a new Gson rather than
                        // api.gson.
                        data = Gson().fromJson(p1, SingleSocketApiEditMsgGsonType().type)
                    }
                    back.onSuss?.invoke(data, p2)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Failures report code -1000 with HttpCons.ERROR_NET and no payload.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {
                // String payloads are ignored
            }
            else -> {
                back.onSuss?.invoke(null, p2)
            }
        }
    }

}
