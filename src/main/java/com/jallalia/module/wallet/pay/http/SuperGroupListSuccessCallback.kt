/*
 * Delivers a List<BeanSGMeal> to back.onSuss from a socket reply. JsonElement replies are decoded
 * and parsed inside a try block, so a failure goes to onFail and is not thrown to the caller. For
 * cmdOP 252 the text is unpacked first; for other commands the element itself is mapped.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.wallet.pay.bean.BeanSGMeal
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class SuperGroupListSuccessCallback(private val back: SocketDataBack<List<BeanSGMeal>>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {

    override fun invoke(response: Any?, msg: String) {
        if (response is JsonElement) {
            if (response.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                var result: List<BeanSGMeal>?
                if (cmdOP == 252) {
                    // These hosts send zstd-compressed payloads, all others base64-encoded text
                    val data = when (host) {
                        "/group/members", "/relation/friends", "/message/group/msg_read_list" -> ZstdHelper.parse(response.toString())
                        else -> String(Base64Utils.decode(response.toString()), Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $data")
                    // The decoded text is parsed by api.gson, which is a different instance from
                    // the default Gson built on the other branch.
                    result = api.gson.fromJson<List<BeanSGMeal>>(data, SuperGroupListCmdTypeToken().type)
                } else {
                    // Gson reads the JsonElement tree directly, so no string decoding happens for
                    // other cmdOP values.
                    result = Gson().fromJson<List<BeanSGMeal>>(response, SuperGroupListJsonTypeToken().type)
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (response !is String) {
            // A null reply, or any reply that is neither a String nor a JsonElement, still counts
            // as success with null data.
            back.onSuss?.invoke(null, msg)
        }
    }
}
