/*
 * Converts a socket success payload and hands it to back.onSuss. Non-null JSON is read by a fresh
 * Gson as Any. When cmdOP is 252, the element's text is first zstd-parsed or Base64-decoded
 * depending on host, logged, and then parsed with api.gson. A failure anywhere in that chain is
 * turned into onFail with code -1000.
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

class IndexAdSuccessCallback (
    private val back: SocketDataBack<Any>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi,
    ) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        when  {
            data is JsonElement -> {
                // JsonNull means success with nothing to parse, so onSuss gets null.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    // Because the onSuss call itself is inside this try, a throw from the listener
                    // also lands in the catch.
                    try {
                        back.onSuss?.invoke(
                            if (cmdOP != 252) {
                                Gson().fromJson<Any>(data, IndexAdJsonType().type)
                            } else {
                                // cmdOP 252 carries encoded data: zstd for the list hosts, Base64 otherwise
                                val parseData =
                                    if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                        ZstdHelper.parse(data.toString())
                                    } else {
                                        String(Base64Utils.decode(data.toString()))
                                    }
                                // Logs the whole decoded payload with its host at debug level.
                                Mloger.d("host: $host\ndata: $parseData")
                                api.gson.fromJson<Any>(
                                    parseData,
                                    IndexAdStringType().type
                                )
                            },
                            msg
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败${e}")
                        // Parse errors surface as a network-style failure, code -1000 and
                        // HttpCons.ERROR_NET, with no data.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            }
            data is String -> {
                // String payloads are not delivered
            }
            else -> {
                // Reached for null or any non-JSON, non-String value; success is reported with no
                // result.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
