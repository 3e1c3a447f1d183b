/*
 * Turns a socket reply into calls on back, with the payload parsed as an Int. A JSON null, or data
 * that is not JSON and not a String, gives onSuss(null). A parsed number goes to onSuss. Any
 * decoding or parsing error goes to onFail.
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

class DelOfflineMsgByGroupSocketCallback(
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
                        // These three hosts use ZstdHelper.parse; every other host under cmdOp 252
                        // is Base64Utils-decoded and turned into a String before parsing.
                        val response = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else {
                            String(Base64Utils.decode(data.toString()))
                        }
                        // 打印解码后的原始字符串
                        Mloger.d("host: $host\ndata: $response")
                        // A decoded response of "3" yields 3. A non-numeric response throws, and
                        // the catch below handles it.
                        api.gson.fromJson<Int>(response, DelOfflineMsgByGroupStringToken().type)
                    }

                    else -> {
                        // Any cmdOp other than 252 reads the JsonElement as is, with a new Gson
                        // rather than api.gson.
                        Gson().fromJson<Int>(data, DelOfflineMsgByGroupElementToken().type)
                    }
                }
                back.onSuss?.invoke(temp, msg)
                return
            } catch (err: Exception) {
                err.printStackTrace()
                Mloger.e("长连接消息解析失败$err")
                // Parse and decode errors all collapse into code -1000 with HttpCons.ERROR_NET and
                // no data.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                return
            }
        } else {
            data
        }
        // Only data that is not JSON reaches this check. A String produces no callback, and
        // anything else produces onSuss(null).
        if (tempData !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
