/*
 * Converts one socket reply into a BeanWalletConfig for the wrapped SocketDataBack. When cmdOp is
 * 252, the payload text is unpacked by ZstdHelper for three hosts or by Base64 for the rest, then
 * logged and parsed with api.gson. Any other cmdOp binds the JsonElement directly. A JSON null, or
 * a reply that is neither JSON nor a String, reports a null success.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class QueryMoWalletConfigCallback(
    private val back: SocketDataBack<BeanWalletConfig>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) :
        (Any?, String) -> Unit {


    /**
     * Turns a socket reply into SocketDataBack<BeanWalletConfig> calls; it is invoked with the payload and its trace
     * id.
     */
    override fun invoke(data: Any?, traceid: String) {
        // String payloads reach no callback at all. Null data lands in the else branch and
        // succeeds with null.
        when (data) {
            is JsonElement -> {
                if (data.isJsonNull)
                    back.onSuss?.invoke(null, traceid)
                else
                    try {
                        val result = if (cmdOp == 252) {
                            // Only these three hosts are passed to ZstdHelper.parse. The UTF-8
                            // text from Base64 decoding serves all others.
                            val resultData = when (host) {
                                "/group/members",
                                "/relation/friends",
                                "/message/group/msg_read_list" -> {
                                    ZstdHelper.parse(data.toString())
                                }
                                else -> {
                                    String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                }
                            }
                            Mloger.d("host: $host\ndata: $resultData")
                            api.gson.fromJson<Any>(
                                resultData,
                                QueryMoWalletConfigStringToken().type
                            )
                        } else {
                            // Unlike the 252 path, this builds a default Gson, so any
                            // configuration of api.gson is not used.
                            Gson().fromJson<Any>(
                                data,
                                QueryMoWalletConfigElementToken().type
                            )
                        }
                        back.onSuss?.invoke(result as BeanWalletConfig?, traceid)
                    } catch (error: Exception) {
                        error.printStackTrace()
                        Mloger.e("长连接消息解析失败$error")
                        // Any exception in decoding, parsing or the cast is reported as -1000 with
                        // HttpCons.ERROR_NET and no error data.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
            }
            is String -> {
                // plain string payloads are ignored
            }
            else -> back.onSuss?.invoke(null, traceid)
        }
    }
}
