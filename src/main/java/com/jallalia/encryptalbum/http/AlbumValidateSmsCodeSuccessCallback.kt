/*
 * Parses an SMS-code validation response for back.onSuss without a bean type. Because both type
 * tokens capture Any?, Gson returns generic maps, lists, strings, numbers or booleans. JsonNull
 * maps to a null result, and String data calls neither callback. Failures while decoding, parsing
 * or running onSuss become onFail with -1000 and HttpCons.ERROR_NET.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

internal class AlbumValidateSmsCodeSuccessCallback(
    private val back: SocketDataBack<Any>, private val cmdOp: Int, private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, message: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, message)
            } else {
                try {
                    // When cmdOp is 252, the text is first recovered from the payload. Host
                    // "/group/members" takes the ZstdHelper.parse route, while an unlisted host is
                    // Base64-decoded into bytes and read as UTF-8. Any other cmdOp gives Gson the
                    // JsonElement unchanged.
                    val genericsType = when (cmdOp) {
                        252 -> {
                            val json = if (
                                host == "/group/members"
                                || host == "/relation/friends"
                                || host == "/message/group/msg_read_list"
                            ) {
                                ZstdHelper.parse(data.toString())
                            } else {
                                //Base64解码
                                val base64 = Base64Utils.decode(data.toString())
                                //转换为String
                                String(base64)
                            }
                            Mloger.d("host: $host\ndata: $json")
                            // This branch parses with api.gson against
                            // AlbumValidateSmsCodeSuccessType, so the result is a generic
                            // structure rather than a bean.
                            api.gson.fromJson<Any>(json, AlbumValidateSmsCodeSuccessType().type)//构造明确的java.lang.reflect.Type
                        }
                        else -> {
                            // A fresh default Gson maps the tree to generic values. JSON numbers
                            // arrive as Double under Gson's default handling of Object.
                            Gson().fromJson<Any>(data, AlbumValidateSmsCodeRawType().type)//构造明确的java.lang.reflect.Type
                        }
                    }
                    back.onSuss?.invoke(genericsType, message)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败" + e.toString())
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if(data !is String){
            // Null, or any non-JsonElement that is not a String, signals success with a null
            // result.
            back.onSuss?.invoke(null, message)
        }
    }
}
