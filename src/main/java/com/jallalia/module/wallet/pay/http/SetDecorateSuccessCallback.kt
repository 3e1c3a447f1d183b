/*
 * Decodes a socket success payload and reports it through back.onSuss. A non-null JsonElement is
 * parsed as Any by a new Gson, except for cmdOP 252. There, the element's text is unpacked with
 * ZstdHelper for three list hosts or with Base64 otherwise, logged, and parsed with the api's
 * gson. Exceptions are reported via onFail.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class SetDecorateSuccessCallback (
    private val back: SocketDataBack<Any>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
    ) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        when  {
            data is JsonElement -> {
                // A JSON null is reported as success with a null value, without parsing.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    // The onSuss call sits in this try, so an exception thrown by the listener is
                    // also caught and sent to onFail.
                    try {
                        back.onSuss?.invoke(
                            if (cmdOP != 252) {
                                Gson().fromJson<Any>(data, SetDecorateJsonType().type)
                            } else {
                                // cmdOP 252 carries encoded data: zstd for the list hosts, Base64 otherwise
                                val parseData =
                                    if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                        ZstdHelper.parse(data.toString())
                                    } else {
                                        // Bytes from Base64 decoding become text through Kotlin's
                                        // UTF-8 String(ByteArray).
                                        String(Base64Utils.decode(data.toString()))
                                    }
                                Mloger.d("host: $host\ndata: $parseData")
                                api.gson.fromJson<Any>(
                                    parseData,
                                    SetDecorateStringType().type
                                )
                            },
                            msg
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败${e}")
                        // Code -1000 with HttpCons.ERROR_NET signals a decode or parse failure; no
                        // data accompanies it.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            }
            data is String -> {
                // String payloads are not delivered
            }
            else -> {
                // Null data and types other than JsonElement or String end here, as success with
                // no value.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
