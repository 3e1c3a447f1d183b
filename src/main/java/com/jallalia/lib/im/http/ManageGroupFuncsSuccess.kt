/*
 * Converts a reply payload for back.onSuss. If decoding or onSuss throws, it calls onFail(-1000,
 * HttpCons.ERROR_NET, null) instead. cmdOp, and for 252 also host, choose how a JsonElement is
 * decoded. JSON null and payloads that are neither String nor JsonElement, including null, yield
 * onSuss(null, p2). A String payload is dropped with no callback.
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

class ManageGroupFuncsSuccess(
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
                    // For cmdOp 252, decoded text is parsed by api.gson. Otherwise a fresh default
                    // Gson maps the tree to Any, producing generic maps, lists and numbers.
                    val obj: Any? = if (cmdOp == 252) {
                        // These hosts use ZstdHelper.parse. All others Base64-decode the element's
                        // toString() and read the bytes as UTF-8.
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

    internal class TypeZstd : TypeToken<Any>()
    internal class TypeJson : TypeToken<Any>()
}
