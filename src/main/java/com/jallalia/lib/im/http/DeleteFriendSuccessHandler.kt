/*
 * Turns a long-connection reply into an untyped result for back. A JSON null element reports
 * success with null data. Any other element is decoded and passed to onSuss. With cmdOP 252 the
 * text is unpacked, logged and parsed with api's Gson; otherwise the element is read directly. Any
 * decode or parse error becomes onFail with code -1000.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class DeleteFriendSuccessHandler(val back: SocketDataBack<Any?>, val cmdOP: Int, val host: String, val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    // TypeToken<Any> makes Gson return generic maps, lists, strings, doubles or
                    // booleans instead of a typed bean.
                    val data: Any? = if (cmdOP == 252) {
                        // These hosts deliver zstd-compressed payloads, all others Base64-encoded UTF-8
                        val dataString = if (host == "/group/members"
                            || host == "/relation/friends"
                            || host == "/message/group/msg_read_list"
                        ) ZstdHelper.parse(o.toString())
                        else String(Base64Utils.decode(o.toString()))

                        Mloger.d("host: $host\ndata: $dataString")

                        api.gson.fromJson(dataString, object : TypeToken<Any>() {}.type)
                    } else Gson().fromJson(o, object : TypeToken<Any>() {}.type)

                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (o !is String) {
            // Reached when o is null or is neither a JsonElement nor a String, so o = null gives
            // onSuss(null, msg), while a plain String triggers no callback.
            back.onSuss?.invoke(null, msg)
        }
    }
}
