/*
 * Turns a reply payload into an object for back.onSuss, or sends -1000 with HttpCons.ERROR_NET to
 * back.onFail when decoding throws. A JsonElement is decoded by one of two routes, chosen by cmdOp
 * and then host. JSON null, and any payload that is neither String nor JsonElement (null
 * included), gives onSuss(null, p2). A String payload calls neither callback.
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

class GroupPaySwitchSuccess(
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
                    // Only cmdOp 252 takes the text route through api.gson. Any other value parses
                    // the element tree with a fresh default Gson, so target type Any gives Gson's
                    // generic maps, lists and numbers.
                    val obj: Any? = if (cmdOp == 252) {
                        // These three hosts go through ZstdHelper.parse. Every other host is
                        // Base64-decoded from the element's toString() text and read as UTF-8.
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
