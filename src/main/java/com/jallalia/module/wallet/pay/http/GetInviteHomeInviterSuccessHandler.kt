/*
 * Turns a socket reply into a BeanVipInviter for back. A JSON null and any payload that is neither
 * JSON nor a String give onSuss(null, msg). When cmdOP is 252, the element's text is first
 * unpacked and then parsed with api.gson; otherwise a new Gson parses the element directly. Any
 * exception thrown by unpacking, parsing, the cast or onSuss itself turns into onFail(-1000,
 * HttpCons.ERROR_NET, null).
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.module.wallet.pay.bean.BeanVipInviter
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.functions.Function2

/**
 * Success callback for the invite home page's inviter reply: it turns the payload into a BeanVipInviter and passes it to
 * back.onSuss, or reports a parse failure through back.onFail.
 */
class GetInviteHomeInviterSuccessHandler(
    private val back: SocketDataBack<BeanVipInviter>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : Function2<Any?, String, Unit> {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    var result: Any?

                    if (cmdOP == 252) {
                        // Only exact matches count: "/group/members" goes to ZstdHelper, while any
                        // other host is Base64-decoded.
                        val shouldCompress = host == "/group/members"
                                || host == "/relation/friends"
                                || host == "/message/group/msg_read_list"

                        val absJson = if (shouldCompress) {
                            ZstdHelper.parse(data.toString())
                        } else {
                            // Kotlin's String(ByteArray) reads the decoded bytes as UTF-8.
                            String(Base64Utils.decode(data.toString()))
                        }
                        Mloger.d("host: $host\ndata: $absJson")

                        result = api.gson.fromJson(absJson, GetInviteHomeZstdType().type)
                    } else {
                        result = Gson().fromJson(data, GetInviteHomeGsonType().type)
                    }

                    // A result of another type fails this cast and ends in the catch below.
                    back.onSuss?.invoke(result as BeanVipInviter?, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (data is String) {
            // String payloads are left unhandled
        } else {
            back.onSuss?.invoke(null, msg)
        }
    }
}
