/*
 * Success callback that turns a socket reply into a nullable BeanGroupOnlineMembers and delivers
 * it through back.onSuss along with msg. A JSON null element gives a null result at once. For
 * cmdOp 0xFC, the element's text is decoded by ZstdHelper.parse or Base64 depending on host and
 * then parsed with api.gson. For any other cmdOp, a new Gson maps the tree directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanGroupOnlineMembers
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class GroupOnlineMembersSuccess(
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
                val result = when (cmdOp) {
                    // Encoded payload: zstd for the list endpoints, Base64 for everything else
                    0xFC -> {
                        val jsonString = data.toString()
                        // host is compared by exact string equality, so a path with a trailing
                        // slash or query text is treated as Base64.
                        val parsedData = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(jsonString)
                        } else {
                            String(Base64Utils.decode(jsonString))
                        }
                        Mloger.d("host: $host\ndata: $parsedData")
                        // The TypeToken captures the generic type at runtime so Gson knows which
                        // bean to build from the decoded text.
                        api.gson.fromJson<BeanGroupOnlineMembers?>(parsedData, object : com.google.gson.reflect.TypeToken<BeanGroupOnlineMembers?>() {}.type)
                    }
                    else -> {
                        Gson().fromJson<BeanGroupOnlineMembers?>(
                            data,
                            object : com.google.gson.reflect.TypeToken<BeanGroupOnlineMembers?>() {}.type
                        )
                    }
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Any decoding or parsing exception is logged and turned into code -1000 with
                // HttpCons.ERROR_NET.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // Null or other non-JSON, non-String data counts as success with a null result.
            back.onSuss?.invoke(null, msg)
        }
    }
}
