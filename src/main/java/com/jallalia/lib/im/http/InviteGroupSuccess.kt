/*
 * Decodes a reply payload into a BeanGroupLimit for back.onSuss. Any exception raised while
 * decoding, or by onSuss itself, is turned into onFail(-1000, HttpCons.ERROR_NET, null). A
 * JsonElement is decoded by a route picked from cmdOp and host. JSON null and non-String,
 * non-JsonElement payloads (null too) give onSuss(null, p2). A String payload gives no callback.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class InviteGroupSuccess(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {

    override fun invoke(p1: Any?, p2: String) {
        if (p1 is JsonElement) {
            if (p1.isJsonNull) {
                back.onSuss?.invoke(null, p2)
            } else {
                try {
                    // With cmdOp 252 the payload is text-decoded and parsed with api.gson. Any
                    // other cmdOp reads the JsonElement tree directly with a new Gson.
                    val obj: Any? = if (cmdOp == 252) {
                        // Three listed hosts use ZstdHelper.parse. Each other host has the
                        // element's toString() Base64-decoded into a UTF-8 String.
                        val paramsData = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(p1.toString())
                        } else {
                            String(Base64Utils.decode(p1.toString()))
                        }
                        Mloger.d("host: $host\ndata: $paramsData")
                        api.gson.fromJson(paramsData, TypeZstd().type)
                    } else {
                        Gson().fromJson(p1, TypeJson().type)
                    }
                    back.onSuss?.invoke(obj, p2)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else if (p1 !is String) {
            back.onSuss?.invoke(null, p2)
        }
    }

    /**
     * Both tokens capture BeanGroupLimit, so every branch produces a BeanGroupLimit or null.
     */
    internal class TypeZstd : TypeToken<BeanGroupLimit>()
    internal class TypeJson : TypeToken<BeanGroupLimit>()
}
