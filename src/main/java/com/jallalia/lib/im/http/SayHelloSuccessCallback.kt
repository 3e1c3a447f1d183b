/*
 * Decodes a socket reply into a List of BeanHello and sends it to the wrapped SocketDataBack. A
 * cmdOP of 252 means the payload is text needing unpacking: ZstdHelper for the three hosts listed
 * below, Base64 to a UTF-8 string for every other host, after which the api's Gson parses it.
 * Other cmdOP values are parsed directly from the JsonElement by a new Gson. A JSON null, or data
 * that is neither JsonElement nor String, is delivered as success with null.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.bean.BeanHello
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

internal class SayHelloSuccessCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data !is JsonElement) {
            if (data !is String) back.onSuss?.invoke(null, msg)
            return
        }
        if (data.isJsonNull) {
            back.onSuss?.invoke(null, msg)
            return
        }
        try {
            val parsed = if (cmdOP == 252) {
                // Only these three hosts use ZstdHelper, so a host that sends compressed data must
                // be added to this condition.
                val targetData = if ((host == "/group/members") ||
                    (host == "/relation/friends") || (host == "/message/group/msg_read_list")
                ) {
                    ZstdHelper.parse(data.toString())
                } else {
                    Base64Utils.decode(data.toString()).toString(charset("UTF-8"))
                }
                Mloger.d("host: $host\ndata: $targetData")
                api.gson.fromJson<List<BeanHello>>(targetData, ParsedType().type)
            } else {
                Gson().fromJson<List<BeanHello>>(data, DirectType().type)
            }
            back.onSuss?.invoke(parsed, msg)
        } catch (e: Exception) {
            e.printStackTrace()
            Mloger.e("长连接消息解析失败${e}")
            back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
        }
    }

    private class ParsedType : TypeToken<List<BeanHello>>()
    private class DirectType : TypeToken<List<BeanHello>>()
}
