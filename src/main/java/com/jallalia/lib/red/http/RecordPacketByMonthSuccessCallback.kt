/*
 * Decodes a socket reply into a BeanMoRedRecode for back. With cmdOP 0xFC it first turns the
 * element into text and reads it with api.gson and RecordPacketByMonthParsedType. Otherwise a new
 * Gson reads the element through RecordPacketByMonthJsonType. Both tokens name the same type, so
 * either path yields the same bean shape.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoRedRecode
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class RecordPacketByMonthSuccessCallback(val back: SocketDataBack<BeanMoRedRecode>, private val cmdOP: Int, private val host: String,private val api: BaseSocketApi):
    (Any?, String) -> Unit{
    override fun invoke(obj: Any?, messageId: String) {
        if (obj is JsonElement) {
            // This returns early so a JsonNull never reaches the decoders.
            if (obj.isJsonNull) {
                back.onSuss?.invoke(null,messageId);
                return
            }
            try {
                val bean: Any? = if (cmdOP == 0xFC) {
                    // The host decides the decoder. "/group/members", "/relation/friends" and
                    // "/message/group/msg_read_list" use ZstdHelper.parse. Any other host is
                    // Base64-decoded and read as UTF-8.
                    val rlt = if(host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(obj.toString()) else String(Base64Utils.decode(obj.toString()), Charsets.UTF_8)
                    // The full decoded text is logged with its host before parsing, so a later
                    // parse failure can be matched to its input.
                    Mloger.d("host: $host\ndata: $rlt")
                    api.gson.fromJson(rlt, RecordPacketByMonthParsedType().type)
                } else {
                    Gson().fromJson(obj, RecordPacketByMonthJsonType().type)
                }

                back.onSuss?.invoke(bean as BeanMoRedRecode?, messageId)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败" + e)
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (obj is String) {
            // String payloads are ignored
        } else {
            // Kotlin null and non-JSON, non-String objects end up here as a null success.
            back.onSuss?.invoke(null,messageId);

        }
    }
}
