/*
 * Reads a socket reply as an Int status and reports it to back. A JSON null short-circuits to
 * success with null data, and the else branch does the same for replies that are neither JSON nor
 * a String. Under cmdOP 252 the element text is decoded to a string by host and parsed by api.gson
 * with GetInGroupStatusStringTypeToken; other ops bind the JsonElement with a new Gson and
 * GetInGroupStatusJsonTypeToken.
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

class GetInGroupStatusSuccessCallback(private val back: SocketDataBack<Any?>, private val cmdOP:Int, private val host:String, private val api:BaseSocketApi) :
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
                            // Host matching is by exact string equality, so a path with a trailing
                            // slash or a query falls to the Base64 branch.
                            ZstdHelper.parse(response.toString())
                        } else {
                            String(Base64Utils.decode(response.toString()))
                        }
                        Mloger.d("host: $host\ndata: $str")
                        api.gson.fromJson(str, GetInGroupStatusStringTypeToken().type)
                    } else {
                        Gson().fromJson(response, GetInGroupStatusJsonTypeToken().type)
                    }
                    // Gson boxes the parsed number, so onSuss receives an Integer typed as Any?.
                    back.onSuss?.invoke(data, msg)
                } catch (e: Exception) {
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
