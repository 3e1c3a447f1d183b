/*
 * Turns a socket reply into a list of IMBeanSearchGroup and hands it to the SocketDataBack. A JSON
 * null reply, or any reply that is neither JSON nor a String, reports success with null data. For
 * cmdOP 252 the reply's text is first decoded to a JSON string according to host; otherwise the
 * JsonElement is bound directly. Any exception while decoding or binding becomes a failure with
 * code -1000.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanSearchGroup
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * back receives the outcome, cmdOP and host choose the decoding, and api supplies the Gson used on
 * the 252 path.
 */
class GetGroupSearchSuccessCallback(private val back: SocketDataBack<Any?>, private val cmdOP:Int, private val host:String, private val api:BaseSocketApi) :
    Function2<Any?, String, Unit> {
    override fun invoke(response: Any?, msg: String) {
        when (response) {
            is JsonElement -> {
                if (response.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    // cmdOP 252 carries an encoded string payload instead of plain JSON
                    val data: Any? = if (cmdOP == 252) {
                        // these hosts send zstd-compressed data, the others Base64
                        val str = if (host == "/group/members" || host == "/relation/friends"
                            || host == "/message/group/msg_read_list"
                        ) {
                            ZstdHelper.parse(response.toString())
                        } else {
                            String(Base64Utils.decode(response.toString()))
                        }
                        Mloger.d("host: $host\ndata: $str")
                        // The anonymous TypeToken subclass keeps the List element type, so Gson
                        // builds IMBeanSearchGroup items rather than maps.
                        api.gson.fromJson(str, object : TypeToken<List<IMBeanSearchGroup>>() {}.type)
                    } else {
                        Gson().fromJson(response, object : TypeToken<List<IMBeanSearchGroup>>() {}.type)
                    }
                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Parse errors are reported as a network error, and the exception itself is
                    // only logged, not passed to the caller.
                    back.onFail?.invoke(
                        -1000,
                        HttpCons.ERROR_NET,
                        null
                    )
                }

            }
            is String -> Unit
            else -> {
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
