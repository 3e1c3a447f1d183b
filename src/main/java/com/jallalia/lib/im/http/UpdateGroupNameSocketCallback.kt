/*
 * Parses a socket reply for a SocketDataBack. A JsonElement payload under op 252 is first decoded
 * to text: ZstdHelper.parse for three listed hosts, Base64 then UTF-8 otherwise. api.gson then
 * reads that text as UpdateGroupNameSocketStringType. Other ops convert the element as
 * UpdateGroupNameSocketJsonType. A failure calls onFail with -1000. A JSON null, or a payload that
 * is neither JsonElement nor String, reaches onSuss as null.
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

class UpdateGroupNameSocketCallback(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : (Any?, String) -> Unit {

    override fun invoke(p1: Any?, p2: String) {
        if (p1 is JsonElement) {
            if (p1.isJsonNull) {
                back.onSuss?.invoke(null, p2)
                return
            }
            try {

                var data: Any? = null
                if (cmdOp == 252) {
                    // The host chooses the decoder, so a host added here must send ZstdHelper
                    // input.
                    val decodeData: String = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(p1.toString())
                    } else {
                        String(Base64Utils.decode(p1.toString()), Charsets.UTF_8)
                    }

                    Mloger.d("host: $host\ndata: $decodeData")
                    data = api.gson.fromJson(decodeData, UpdateGroupNameSocketStringType().type)
                } else {
                    // This uses a new default Gson, not api.gson, so any adapters registered on
                    // api.gson do not apply.
                    data = Gson().fromJson(p1, UpdateGroupNameSocketJsonType().type)
                }
                // This runs inside the try, so an exception thrown by onSuss is reported through
                // onFail.
                back.onSuss?.invoke(data, p2)
                return
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                return
            }
        }
        // String payloads get no success callback
        if (p1 !is String) {
            back.onSuss?.invoke(null, p2)
        }
    }
}
