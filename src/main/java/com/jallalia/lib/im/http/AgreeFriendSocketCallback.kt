/*
 * Turns a socket reply into calls on back. A JSON null gives onSuss(null). Any other JSON payload
 * is decoded and parsed into Any, then handed to onSuss. A parse failure becomes onFail instead.
 * Data that is not JSON gives onSuss(null) unless it is a String.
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

class AgreeFriendSocketCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        val tempData = if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val temp = when (cmdOp) {
                    252 -> {
                        // Under cmdOp 252, only these three hosts go through ZstdHelper.parse;
                        // every other host is Base64Utils-decoded and turned into a String.
                        val response = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else {
                            String(Base64Utils.decode(data.toString()))
                        }
                        // 打印解码后的原始字符串
                        Mloger.d("host: $host\ndata: $response")
                        api.gson.fromJson<Any>(response, AgreeFriendStringTypeToken().type)
                    }

                    else -> {
                        // Any other cmdOp parses the JsonElement directly with a new Gson each
                        // call, so api.gson's configuration does not apply on this path.
                        Gson().fromJson<Any>(data, AgreeFriendElementTypeToken().type)
                    }
                }
                back.onSuss?.invoke(temp, msg)
                return
            } catch (err: Exception) {
                err.printStackTrace()
                Mloger.e("长连接消息解析失败$err")
                // Any exception from decoding or parsing is reported as code -1000 with
                // HttpCons.ERROR_NET and null data.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                return
            }
        } else {
            data
        }
        // Only data that is not JSON reaches this point. Null or any other non-String value gives
        // onSuss(null), while a String gives no callback at all.
        if (tempData !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
