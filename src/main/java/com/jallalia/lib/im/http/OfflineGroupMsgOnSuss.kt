/*
 * Decodes a socket reply into a List<JsonElement> and hands it to back.onSuss. A JsonElement reply
 * is parsed, and any decoding or parsing exception is logged and reported to onFail as code -1000.
 * A String reply triggers no callback at all, and any other value yields onSuss(null, msg).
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

internal class OfflineGroupMsgOnSuss(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // JSON null returns early with a null result, before any decoding is tried.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                // Op 252 carries an encoded payload: Zstd for the listed hosts, Base64 for the rest
                val resp: Any? = if (cmdOP == 252) {
                    // Zstd is chosen only on an exact match, so "/group/members/" with a trailing
                    // slash falls through to Base64.
                    val decryption = if (listOf("/group/members", "/relation/friends", "/message/group/msg_read_list")
                            .contains(host)
                    ) {
                        ZstdHelper.parse(data.toString())
                    } else {
                        val bytes = Base64Utils.decode(data.toString())
                        String(bytes)
                    }
                    Mloger.d("host: $host\ndata: $decryption")
                    api.gson.fromJson(decryption, OfflineGroupMsgTypeTokenA().type)
                } else {
                    // Other ops parse the element directly with a fresh Gson instead of api.gson.
                    Gson().fromJson(data, OfflineGroupMsgTypeTokenB().type)
                }
                back.onSuss?.invoke(resp, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
