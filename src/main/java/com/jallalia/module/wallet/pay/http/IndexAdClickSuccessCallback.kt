/*
 * Delivers a socket success reply to the SocketDataBack's onSuss after decoding it. A non-null
 * JsonElement is parsed by Gson into Any. For cmdOP 252, its text is first unpacked with
 * ZstdHelper or Base64, logged, and then parsed by the api's gson. Any exception becomes an onFail
 * call instead.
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

class IndexAdClickSuccessCallback (
    private val back: SocketDataBack<Any>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
    ) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        when  {
            data is JsonElement -> {
                // A JSON null reports success without a value and skips parsing.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    // onSuss runs inside this try, so an exception it throws is also reported
                    // through onFail.
                    try {
                        back.onSuss?.invoke(
                            if (cmdOP != 252) {
                                Gson().fromJson<Any>(data, IndexAdClickJsonType().type)
                            } else {
                                // cmdOP 252 carries encoded data: zstd for the list hosts, Base64 otherwise
                                val parseData =
                                    if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                        ZstdHelper.parse(data.toString())
                                    } else {
                                        // Kotlin's String(ByteArray) reads the decoded bytes as
                                        // UTF-8.
                                        String(Base64Utils.decode(data.toString()))
                                    }
                                Mloger.d("host: $host\ndata: $parseData")
                                api.gson.fromJson<Any>(
                                    parseData,
                                    IndexAdClickStringType().type
                                )
                            },
                            msg
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败${e}")
                        // -1000 with HttpCons.ERROR_NET reports a local parse failure; the bad
                        // payload is not passed on.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            }
            data is String -> {
                // String payloads are not delivered
            }
            else -> {
                // Null data or any other type still counts as success, delivered with a null
                // value.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
