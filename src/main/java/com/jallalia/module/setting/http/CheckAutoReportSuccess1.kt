/*
 * Converts a socket reply into SocketDataBack callbacks: JSON null, or any value that is neither a
 * JsonElement nor a String, yields onSuss with null, a String yields no callback, and other JSON
 * is decoded and handed to onSuss. For cmdOp 252 the payload is first unpacked from the element's
 * string form and parsed with api.gson; other commands let a new Gson read the element directly.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class CheckAutoReportSuccess1(private val back: SocketDataBack<Any>, private val cmdOp: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val bean: Unit? = // 解压
                    if (cmdOp == 252) {
                        // Only these three hosts are Zstd-packed; every other host under cmdOp 252
                        // is read as Base64.
                        val json = if (host == "/group/members" ||
                            host == "/relation/friends" ||
                            host == "/message/group/msg_read_list"
                        ) {
                            ZstdHelper.parse(o.toString())
                        } else {
                            String(Base64Utils.decode(o.toString()))
                        }
                        Mloger.d("host: $host\ndata: $json")
                        api.gson.fromJson<Unit?>(
                            json,
                            object : TypeToken<Unit>() {}.type
                        )
                    } else {
                        Gson().fromJson<Unit?>(
                            o,
                            object : TypeToken<Unit>() {}.type
                        )
                    }
                    back.onSuss?.invoke(bean, msg)
                } catch (e: Exception) {
                    // Decoding, parsing or onSuss errors all end here as onFail with code -1000
                    // and no parameters.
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
