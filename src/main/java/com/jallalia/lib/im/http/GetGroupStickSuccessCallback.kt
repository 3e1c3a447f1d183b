/*
 * Decodes a socket reply into a BeanGroupTop and reports it through back. A JSON null returns
 * early with a null success, as does any reply that is neither JSON nor a String. For cmdOP 252
 * the element's text goes through ZstdHelper for three listed hosts and Base64 for the rest, then
 * api.gson parses it; other ops bind the element with a new Gson.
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

class GetGroupStickSuccessCallback(private val back: SocketDataBack<Any?>, private val cmdOP:Int, private val host:String, private val api:BaseSocketApi) :
    Function2<Any?, String, Unit> {
    override fun invoke(response: Any?, msg: String) {
        when (response) {
            is JsonElement -> {
                // Checked before the try, so a null payload never reaches Gson and is not counted
                // as a parse failure.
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
                        api.gson.fromJson(str, GetGroupStickStringTypeToken().type)
                    } else {
                        Gson().fromJson(response, GetGroupStickJsonTypeToken().type)
                    }
                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
                    // Any exception from decoding or binding, for example JSON whose shape does
                    // not fit BeanGroupTop, ends here with code -1000.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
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
