/*
 * Decodes one socket reply into a BeanWalletConfigV2 and delivers it through the wrapped
 * SocketDataBack. With cmdOp 252, the payload's text first goes through ZstdHelper or is
 * Base64-decoded, depending on host, and is then read with api.gson. Otherwise Gson binds the
 * element as it is. A JsonNull, or a value that is neither JSON nor a String, gives onSuss(null).
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

/**
 * Maps a socket reply onto SocketDataBack<BeanWalletConfigV2>; it is called with the payload and its trace id.
 */
class QueryMoWalletConfigV2Callback(
    private val back: SocketDataBack<BeanWalletConfigV2>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) :
        (Any?, String) -> Unit {


    override fun invoke(data: Any?, traceid: String) {
        // A String reply matches the empty branch and is dropped without calling either callback.
        when (data) {
            is JsonElement -> {
                if (data.isJsonNull)
                    back.onSuss?.invoke(null, traceid)
                else
                    try {
                        val result = if (cmdOp == 252) {
                            // The host decides the text decoding: the three listed paths use
                            // ZstdHelper.parse, and any other is decoded from Base64 as UTF-8.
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
                                QueryMoWalletConfigV2StringToken().type
                            )
                        } else {
                            // A new default Gson instance here means api.gson configuration has no
                            // effect when cmdOp is not 252.
                            Gson().fromJson<Any>(
                                data,
                                QueryMoWalletConfigV2ElementToken().type
                            )
                        }
                        // Because the cast is within the try, a result of the wrong type is
                        // reported through onFail rather than thrown.
                        back.onSuss?.invoke(result as BeanWalletConfigV2?, traceid)
                    } catch (error: Exception) {
                        error.printStackTrace()
                        Mloger.e("长连接消息解析失败$error")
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
