/*
 * Parses a long-connection socket reply into a generic value for a SocketDataBack, or reports a
 * parse error through its onFail. The path depends on cmdOP and host. For cmdOP 252, the reply
 * text is decoded to a JSON string and parsed with the api's Gson. For any other cmdOP, the
 * JsonElement is converted directly with a new Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class SetPunishmentCallback(private val back: SocketDataBack<Any?>, private val cmdOP: Int, private val host: String,
                            private val api: BaseSocketApi) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        // 是json
        if (data is JsonElement) {
            // A JSON null skips parsing and reports success with null data.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {

                // For cmdOP 252, the JsonElement's toString() text is decoded before parsing.
                val d: Any? = if (cmdOP == 252) {
                    // These three hosts go through ZstdHelper.parse; every other host is
                    // Base64-decoded and read as UTF-8.
                    val dataStr = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(data.toString())
                    } else {
                        Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                    }
                    Mloger.d("host: ${host}\ndata: $dataStr")
                    // TypeToken<Any> makes Gson produce generic maps, lists and primitives, not a
                    // typed model.
                    api.gson.fromJson<Any?>(dataStr, SetPunishmentStringType().type)
                } else {
                    Gson().fromJson<Any?>(data, SetPunishmentJsonType().type)
                }
                // onSuss runs inside the try, so an exception it throws is also reported as
                // onFail.
                back.onSuss?.invoke(d, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败${e}")
                // Any decode or parse failure reports code -1000 with HttpCons.ERROR_NET and null
                // data.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }

    }
}
