/*
 * Parses a socket reply into an untyped Gson value and delivers it to back. For a JsonElement with
 * cmdOp 252 the element's text is first decoded, by zstd or Base64, and parsed with api.gson; with
 * any other cmdOp the element is read directly by a fresh Gson. Success goes to onSuss with msg,
 * and any exception on the way ends in onFail(-1000, HttpCons.ERROR_NET, null). JSON null, and any
 * data that is neither a JsonElement nor a String, yield onSuss(null, msg); a String yields
 * nothing.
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

class ChangeFriendGroupMemberSocketCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                // Decoding is chosen by host, e.g. "/group/members" is zstd-parsed while any other
                // host is Base64-decoded to UTF-8 text; the decoded text is logged before parsing.
                val bean: Any? = if (cmdOp == 252) {
                    // These hosts send zstd-compressed payloads, the others Base64-encoded ones
                    api.gson.fromJson(
                        (if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(
                            data.toString()
                        ) else Base64Utils.decode(data.toString())
                            .toString(Charsets.UTF_8)).apply {
                                Mloger.d("host: $host\ndata: $this")
                            },
                        object : TypeToken<Any?>() {}.type
                    )
                } else {
                    Gson().fromJson(data, object : TypeToken<Any?>() {}.type)
                }

                back.onSuss?.invoke(bean, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败${e}")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
