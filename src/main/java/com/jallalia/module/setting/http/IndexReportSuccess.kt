/*
 * Handles a socket reply whose result type is Any?: JSON null, or a value that is neither a
 * JsonElement nor a String, reports onSuss with null, a String reports nothing, and other JSON is
 * parsed untyped and passed to onSuss. For command 252 the payload is first unpacked from its
 * string form and parsed with api.gson; otherwise a new Gson reads the element.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 成功
 */
class IndexReportSuccess(private val back: SocketDataBack<Any>, private val cmdOp: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {
    override fun invoke(o: Any?, msg: String) {
        if (o is JsonElement) {
            if (o.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    val bean: Any? = // 解压
                        if (cmdOp == 252) {
                            val json = if (host == "/group/members" ||
                                host == "/relation/friends" ||
                                host == "/message/group/msg_read_list"
                            ) {
                                // Zstd unpacking applies only to these three hosts; the rest are
                                // Base64.
                                ZstdHelper.parse(o.toString())
                            } else {
                                String(Base64Utils.decode(o.toString()))
                            }
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson<Any?>(
                                json,
                                IndexReportSuccessStringType().type
                            )
                        } else {
                            // A plain Gson reading into Any turns objects into maps, arrays into
                            // lists and numbers into Double.
                            Gson().fromJson<Any?>(
                                o,
                                IndexReportSuccessJsonType().type
                            )
                        }
                    back.onSuss?.invoke(bean, msg)
                } catch (e: Exception) {
                    // Errors from unpacking, parsing or onSuss all become onFail(-1000,
                    // HttpCons.ERROR_NET, null).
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
