/*
 * Turns a socket reply into a String for back.onSuss, or reports to onFail when handling throws.
 * When cmdOP is 252, the element's text is decoded first: zstd for three hosts, base64 for the
 * rest. It is then parsed with api.gson. For other commands, a new Gson converts the element
 * directly.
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

class SinglePendantSuccessCallback(private val back: SocketDataBack<String>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : Function2<Any?, String, Unit> {

    override fun invoke(response: Any?, msg: String) {
        if (response is JsonElement) {
            // A JSON null counts as success with null data and skips decoding.
            if (response.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                var result: Any?
                if (cmdOP == 252) {
                    // These hosts send zstd-compressed payloads, all others base64-encoded text
                    val data = when (host) {
                        "/group/members", "/relation/friends", "/message/group/msg_read_list" -> ZstdHelper.parse(response.toString())
                        else -> String(Base64Utils.decode(response.toString()), Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $data")
                    result = api.gson.fromJson<Any>(data, SinglePendantParseToken().type)
                } else {
                    result = Gson().fromJson<Any>(response, SinglePendantDirectToken().type)
                }
                // If the parse result is not a string, this cast fails and control goes to the
                // catch block.
                back.onSuss?.invoke(result as String?, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Every exception here becomes code -1000 with HttpCons.ERROR_NET and no error
                // data.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (response !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
