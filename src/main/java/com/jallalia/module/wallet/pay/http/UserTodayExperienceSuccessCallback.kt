/*
 * Parses a socket reply into a String and hands it to back.onSuss. With cmdOP 252, the
 * JsonElement's text is decoded: zstd for the three listed hosts, base64 read as UTF-8 for any
 * other. The result is logged and then parsed as a JSON string. Other commands convert the element
 * with a new Gson.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

class UserTodayExperienceSuccessCallback(private val back: SocketDataBack<String>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {

    override fun invoke(response: Any?, msg: String) {
        if (response is JsonElement) {
            if (response.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                var result: String?
                if (cmdOP == 252) {
                    // These hosts send zstd-compressed payloads, all others base64-encoded text
                    val data = when (host) {
                        "/group/members", "/relation/friends", "/message/group/msg_read_list" -> ZstdHelper.parse(response.toString())
                        else -> String(Base64Utils.decode(response.toString()), Charsets.UTF_8)
                    }
                    // The full decoded text is logged at debug level before parsing.
                    Mloger.d("host: $host\ndata: $data")
                    result = api.gson.fromJson<String>(data, UserTodayExperienceCmdTypeToken().type)
                } else {
                    result = Gson().fromJson<String>(response, UserTodayExperienceJsonTypeToken().type)
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Decode failures and parse failures both reach the caller as -1000 with
                // HttpCons.ERROR_NET.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (response !is String) {
            // A reply that is neither a JsonElement nor a String, including null, succeeds with
            // null data.
            back.onSuss?.invoke(null, msg)
        }
    }
}
