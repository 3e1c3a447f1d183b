/*
 * Parses one socket reply and hands the result to back together with messageId. The path is chosen
 * by cmdOP. With 0xFC, the element's text is decoded first and then read with api.gson. With any
 * other value, a new Gson reads the element directly. A JsonElement that fails to decode or parse
 * is reported through back.onFail. A JsonNull, a Kotlin null or any other non-String object gives
 * a null success. A String reply gets no callback at all.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanMoRecord
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Turns a socket reply into the Mo income or expense records for back. A JSON null still counts as
 * success.
 */
class RecordListByMonthSuccessCallback(val back: SocketDataBack<List<BeanMoRecord>>, private val cmdOP: Int, private val host: String,private val api: BaseSocketApi):
    (Any?, String) -> Unit{
    override fun invoke(obj: Any?, messageId: String) {
        if (obj is JsonElement) {
            if (obj.isJsonNull) {
                back.onSuss?.invoke(null,messageId);
                return
            }
            try {
                // Only this one cmdOP value takes the text-decoding path. Every other value
                // expects obj to already be structured JSON.
                val bean: Any? = if (cmdOP == 0xFC) {
                    // Three hosts, for example "/relation/friends", go through ZstdHelper.parse.
                    // Every other host is Base64-decoded and read as UTF-8.
                    val rlt = if(host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(obj.toString()) else String(Base64Utils.decode(obj.toString()), Charsets.UTF_8)
                    Mloger.d("host: $host\ndata: $rlt")
                    api.gson.fromJson(rlt, MoRecordListByMonthStringType().type)
                } else {
                    Gson().fromJson(obj, MoRecordListByMonthJsonType().type)
                }

                back.onSuss?.invoke(bean as List<BeanMoRecord>?, messageId)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败" + e)
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (obj is String) {
            // String payloads are ignored
        } else {
            // This branch covers a Kotlin null obj and any object that is neither a JsonElement
            // nor a String.
            back.onSuss?.invoke(null,messageId);

        }
    }
}
