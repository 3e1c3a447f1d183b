/*
 * Turns a socket success payload into a BeanUserPaymentMethodData and hands it to back.onSuss
 * along with the server message. A JsonElement payload is parsed in one of two ways, chosen by
 * cmdOP. Any decode or parse failure goes to back.onFail instead. A JSON null, or a payload that
 * is neither a JsonElement nor a String (null included), reaches onSuss as a null bean.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanUserPaymentMethodData
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class GetPayConfigSussCallback(
        private val back: SocketDataBack<BeanUserPaymentMethodData>,private val cmdOP:Int,private val host: String,private val api:BaseSocketApi
) : (Any?, String) -> Unit{
    override fun invoke(data: Any?, message: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null,message)
                return
            }
            try {
                // With cmdOP 252, the element's text is decoded to a string first and then parsed
                // by the shared api.gson. Any other opcode, such as 251, parses the element tree
                // directly with a new Gson instance.
                val beanWithDraw = if (cmdOP == 252) {
                    // these hosts send zstd-compressed data, the others Base64
                    val msg = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(data.toString())
                    } else {
                        Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $msg")
                    api.gson.fromJson<BeanUserPaymentMethodData>(msg, GetPayConfigSussStringToken().type)
                } else {
                    Gson().fromJson<BeanUserPaymentMethodData>(data, GetPayConfigSussJsonToken().type)
                }
                back.onSuss?.invoke(beanWithDraw,message)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.run {
                    invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }

        } else if (data is String) {
            // string payloads are not passed on

        } else {
            back.onSuss?.invoke(null,message)
        }
    }
}
