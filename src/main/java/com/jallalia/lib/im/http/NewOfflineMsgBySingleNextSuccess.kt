/*
 * Turns a socket reply for this request into a parsed value and reports it through a
 * SocketDataBack. A JsonElement payload is decoded according to cmdOP and host, then parsed with
 * Gson, and passed to onSuss. A JSON null short-circuits to onSuss with null, and any exception
 * while decoding or parsing becomes onFail with code -1000 and HttpCons.ERROR_NET.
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

class NewOfflineMsgBySingleNextSuccess(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : (Any?, String) -> Unit {
    override fun invoke(any: Any?, msg: String) {
        if (any is JsonElement) {
            if (any.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val data: Any? = if (cmdOP == 252) {
                    // For cmdOP 252, the payload's string form goes through ZstdHelper.parse for
                    // the three listed hosts and through Base64 decoding as UTF-8 for every other
                    // host.
                    val decodeData: String = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(any.toString())
                    } else {
                        Base64Utils.decode(any.toString()).toString(charset("UTF-8"))
                    }

                    Mloger.d("host: $host\ndata: $decodeData")

                    api.gson.fromJson(decodeData, NewOfflineMsgBySingleNextStringType().type)
                } else {
                    // For any other cmdOP, the JsonElement is mapped straight to List<JsonElement>
                    // with a new Gson, not api.gson.
                    Gson().fromJson(any, NewOfflineMsgBySingleNextJsonListType().type)
                }
                back.onSuss?.invoke(data, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (any !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
