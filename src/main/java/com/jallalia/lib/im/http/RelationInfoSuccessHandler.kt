/*
 * Turns a raw socket success payload into a parsed object for back.onSuss and passes the second
 * argument through unchanged. With cmdOp 252, the payload's string form is first decoded, either
 * zstd or Base64 depending on the host, and then parsed with api.gson. Any other cmdOp parses the
 * JsonElement directly with a new Gson. Decode or parse exceptions go to onFail with code -1000
 * and HttpCons.ERROR_NET.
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

class RelationInfoSuccessHandler(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(p1: Any?, p2: String) {
        if (p1 is JsonElement) {
            // A JSON null succeeds with null data and skips decoding entirely.
            if (p1.isJsonNull) {
                back.onSuss?.invoke(null, p2)
                return
            }
            try {
                var gsonBeanData: Any? = null
                if (cmdOp == 252) {
                    // these hosts send zstd-compressed data, the others Base64
                    val decode = if (host == "/group/members" ||
                        host == "/relation/friends" ||
                        host == "/message/group/msg_read_list"
                    )
                        ZstdHelper.parse(p1.toString())
                    else {
                        val decodedData = Base64Utils.decode(p1.toString())
                        String(decodedData, Charsets.UTF_8)
                    }
                    Mloger.d("host: $host\ndata: $decode")
                    gsonBeanData = api.gson.fromJson(decode, RelationInfoParsedType().type)
                } else {
                    // Reads the element tree directly, using default Gson settings instead of
                    // api.gson.
                    gsonBeanData = Gson().fromJson(p1, RelationInfoJsonType().type)

                }
                back.onSuss?.invoke(gsonBeanData, p2)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(
                    -1000,
                    HttpCons.ERROR_NET,
                    null
                )
            }
        } else if (p1 !is String) {
            back.onSuss?.invoke(null, p2)
        }
    }
}
