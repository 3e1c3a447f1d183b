/*
 * Delivers a socket response to an Int SocketDataBack. When cmdOp is 252, a JSON element is
 * decoded to text and parsed with the api's Gson. Otherwise a new Gson parses it directly. The
 * result reaches onSuss, and any decode, parse or cast exception reaches onFail.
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

class BindInviterSuccessHandler(
    private val back: SocketDataBack<Int>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {
    override fun invoke(response: Any?, msg: String) {
        if (response is JsonElement) {
            if (response.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    // Command 252 carries an encoded payload: zstd for the listed hosts, Base64 otherwise
                    val data = if (cmdOp == 252) {
                        // Only these three hosts take the zstd branch; every other host takes the
                        // Base64 branch.
                        val data = when (host) {
                            "/group/members",
                            "/relation/friends",
                            "/message/group/msg_read_list",
                            -> {
                                ZstdHelper.parse(response.toString())
                            }
                            else -> {
                                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                                String(Base64Utils.decode(response.toString()))
                            }
                        }
                        Mloger.d("host: $host\ndata: $data")
                        api.gson.fromJson<Any>(data, BindInviterResultToken().type)
                    } else {
                        Gson().fromJson<Any>(response, BindInviterElementToken().type)
                    }
                    // For example, an element holding 5 parses to Int 5. A parsed value of another
                    // type makes the cast throw, and the catch turns that into onFail.
                    back.onSuss?.invoke(data as Int?, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Failures report -1000 with HttpCons.ERROR_NET; the exception text appears
                    // only in the logs.
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (response !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
