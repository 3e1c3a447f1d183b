/*
 * Reads an integer result from a long-connection reply and hands it to back. A JSON null element
 * reports success with null data. With cmdOP 252 the text is unpacked by host rule, logged and
 * parsed. Otherwise the element is read directly. Any exception is turned into onFail with code
 * -1000, so a bad payload never reaches onSuss.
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

class UserBubbleSuccessHandler(val back: SocketDataBack<Any?>, val cmdOP: Int, val host: String, val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val data: Any? = if (cmdOP == 252) {
                        // These hosts deliver zstd-compressed payloads, all others Base64-encoded UTF-8
                        val dataString = if (host == "/group/members"
                            || host == "/relation/friends"
                            || host == "/message/group/msg_read_list"
                        ) ZstdHelper.parse(o.toString())
                        else String(Base64Utils.decode(o.toString()))

                        Mloger.d("host: $host\ndata: $dataString")

                        // A JSON number such as 3 becomes Int 3, while non-numeric text makes Gson
                        // throw, which leads to the catch block below.
                        api.gson.fromJson(dataString, UserBubbleStringTypeToken().type)
                    } else Gson().fromJson(o, UserBubbleElementTypeToken().type)

                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (o !is String) {
            // Reached for null or for any value that is neither a JsonElement nor a String. Here
            // onSuss receives null data, and a plain String produces no callback at all.
            back.onSuss?.invoke(null, msg)
        }
    }
}
