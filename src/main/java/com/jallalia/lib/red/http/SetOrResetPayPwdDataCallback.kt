/*
 * Parses a socket reply with Gson and reports it to a SocketDataBack typed for BeanBase. When
 * cmdOp is 252, the element's JSON text is decoded before parsing: through ZstdHelper for three
 * fixed hosts, otherwise as Base64 read as UTF-8, then parsed by the api's Gson. For any other
 * cmdOp, a new Gson reads the element itself. Failures of any step are turned into one fixed
 * onFail call.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class SetOrResetPayPwdDataCallback(
    private val back: SocketDataBack<BeanBase>, private val cmdOp: Int, private val host: String?, private val api: BaseSocketApi
) :
    (Any?, String) -> Unit {
    override fun invoke(p1: Any?, p2: String) {
        // Only a non-null JsonElement is parsed. JsonNull, null and other objects give
        // onSuss(null, p2), and a String is ignored entirely.
        when (p1) {
            is JsonElement -> {
                if (p1.isJsonNull) {
                    back.onSuss?.invoke(null, p2)
                } else {
                    try {
                        val body: Any? = if (cmdOp == 252) {
                            // Payload is Zstd-compressed for these hosts, Base64-encoded otherwise
                            val data = if (host == "/group/members" || host == "/relation/friends"
                                || host == "/message/group/msg_read_list"
                            ) {
                                ZstdHelper.parse(p1.toString())
                            } else {
                                String(
                                    Base64Utils.decode(p1.toString()),
                                    Charsets.UTF_8
                                )
                            }
                            Mloger.d("host: $host\ndata: $data")
                            api.gson.fromJson(data, SetOrResetPayPwdBeanStringType().type)
                        } else {
                            Gson().fromJson(p1, SetOrResetPayPwdBeanJsonType().type)
                        }
                        // p2 is forwarded untouched. A parsed value that is not a BeanBase fails
                        // this cast and lands in the catch below.
                        back.onSuss?.invoke(body as BeanBase?, p2)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Reports code -1000 and HttpCons.ERROR_NET with null data, whichever step
                        // threw.
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
                }
            }
            is String -> {}
            else -> {
                back.onSuss?.invoke(null, p2)
            }
        }
    }
}
