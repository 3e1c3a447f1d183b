/*
 * Success callback that parses a socket reply into a List of BeanTimedMessage and delivers it
 * through back.onSuss with msg. A JSON element is parsed from decoded text when cmdOp is 0xFC, or
 * directly from the tree otherwise. Any exception raised while decoding or parsing is reported
 * through back.onFail instead, so a caller sees exactly one of the two callbacks for JSON input.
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
import com.jallalia.lib.im.bean.BeanTimedMessage

class GetTimedMsgSuccess(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }

            try {
                val result = when (cmdOp) {
                    // Encoded payload: zstd for the list endpoints, Base64 for everything else
                    0xFC -> {
                        // The element's JSON text is decoded according to host: for example
                        // "/relation/friends" goes through ZstdHelper.parse, and any other host
                        // such as this one is Base64-decoded.
                        val jsonString = data.toString()
                        val parsedData = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(jsonString)
                        } else {
                            String(Base64Utils.decode(jsonString))
                        }
                        Mloger.d("host: $host\ndata: $parsedData")
                        api.gson.fromJson<List<BeanTimedMessage>>(parsedData, object : com.google.gson.reflect.TypeToken<List<BeanTimedMessage>>() {}.type)
                    }
                    else -> {
                        Gson().fromJson<List<BeanTimedMessage>>(
                            data,
                            object : com.google.gson.reflect.TypeToken<List<BeanTimedMessage>>() {}.type
                        )
                    }
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Parse errors are not passed through; the caller only sees -1000 and
                // HttpCons.ERROR_NET.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // Null or other non-JSON data still yields success with a null result, while String
            // data reaches neither callback.
            back.onSuss?.invoke(null, msg)
        }
    }
}
