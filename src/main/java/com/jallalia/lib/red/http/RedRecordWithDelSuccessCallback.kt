/*
 * Parses a delete reply into a BeanBase for back. A JsonElement is decoded by cmdOP and host, then
 * parsed. The result, or null for a JsonNull, goes to onSuss with messageId. Parse errors become a
 * -1000 onFail. String replies produce no callback.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class RedRecordWithDelSuccessCallback(val back: SocketDataBack<BeanBase>, private val cmdOP: Int, private val host: String,private val api: BaseSocketApi):
    (Any?, String) -> Unit{
    override fun invoke(obj: Any?, messageId: String) {
        if (obj is JsonElement) {
            // The null check comes before the try, so an empty reply never counts as a parse
            // error.
            if (obj.isJsonNull) {
                back.onSuss?.invoke(null,messageId);
                return
            }
            try {
                val bean: Any? = if (cmdOP == 0xFC) {
                    // Decoding is chosen by host. The three listed paths use ZstdHelper.parse, and
                    // any other path is Base64-decoded to UTF-8 text.
                    val rlt = if(host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(obj.toString()) else String(Base64Utils.decode(obj.toString()), Charsets.UTF_8)
                    Mloger.d("host: $host\ndata: $rlt")
                    api.gson.fromJson(rlt, RedRecordWithDelParsedType().type)
                } else {
                    // This path builds a new Gson each call, so api.gson's settings do not apply
                    // here.
                    Gson().fromJson(obj, RedRecordWithDelJsonType().type)
                }

                back.onSuss?.invoke(bean as BeanBase?, messageId)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败" + e)
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (obj is String) {
            // String payloads are ignored
        } else {
            // Any obj that is not a JsonElement or a String yields a null success.
            back.onSuss?.invoke(null,messageId);

        }
    }
}
