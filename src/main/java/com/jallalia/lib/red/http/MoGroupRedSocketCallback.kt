/*
 * Turns a long-connection reply into a BeanCreateRedPacket and delivers it through the
 * SocketDataBack's success or failure hook. For command 252 the element's text is decoded first:
 * zstd for three listed hosts and Base64 for every other host. The result is then parsed with the
 * API's shared Gson. Other commands parse the element tree directly with a new Gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanCreateRedPacket
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Handles the reply to creating a group red packet. A JSON null, or any payload that is neither JSON nor a
 * String, reports success with null. A String payload fires no callback.
 */
class MoGroupRedSocketCallback(private val back: SocketDataBack<BeanCreateRedPacket>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) :
    (Any?, String) -> Unit {


    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    //252 为 base64 数据，部分接口为 zstd 压缩数据
                    val bean: BeanCreateRedPacket? = if (cmdOP == 252) {
                        val data = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            // o.toString() yields the element's serialized JSON text, and that
                            // text is what the decoder receives.
                            ZstdHelper.parse(o.toString())
                        } else {
                            String(Base64Utils.decode(o.toString()))
                        }
                        // The decoded text is logged at debug level before parsing, so a payload
                        // that fails to parse can still be inspected.
                        Mloger.d("host: $host\ndata: $data")
                        api.gson.fromJson(data, CreateMoGroupRedStringTypeToken().type)
                    } else {
                        Gson().fromJson(o, CreateMoGroupRedJsonTypeToken().type)
                    }
                    // bean can still be null here, because Gson returns null when the decoded text
                    // is the JSON literal null.
                    back.onSuss?.invoke(bean, msg)
                } catch (e: Exception) {
                    // Any decode or parse exception ends here and is reported as onFail(-1000,
                    // HttpCons.ERROR_NET, null). The exception itself only reaches the logs.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }

        } else if (o !is String) {
            back.onSuss?.invoke(null, msg)
        }


    }
}
