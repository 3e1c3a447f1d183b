/*
 * Parses a socket reply for a SocketDataBack. For op 252 the JsonElement's text is decoded, with
 * ZstdHelper.parse for three listed hosts and Base64 then UTF-8 otherwise. api.gson then reads it
 * as UpdateScreenshotPunishSocketStringType. Other ops convert the element tree as
 * UpdateScreenshotPunishSocketJsonType. An exception leads to onFail with -1000. A JSON null, or a
 * payload that is neither JsonElement nor String, reaches onSuss as null.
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

class UpdateScreenshotPunishSocketCallback(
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
                    // Hosts outside this list are taken to send Base64 text.
                    val decodeData: String = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(p1.toString())
                    } else {
                        String(Base64Utils.decode(p1.toString()), Charsets.UTF_8)
                    }

                    Mloger.d("host: $host\ndata: $decodeData")
                    data = api.gson.fromJson(decodeData, UpdateScreenshotPunishSocketStringType().type)
                } else {
                    // A new default Gson reads the tree, so settings on api.gson are skipped here.
                    data = Gson().fromJson(p1, UpdateScreenshotPunishSocketJsonType().type)
                }
                // Inside the try, so an exception from onSuss also ends in the onFail path.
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
