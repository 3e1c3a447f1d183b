/*
 * Reads a socket reply payload as untyped JSON and passes the result to back.onSuss, or reports
 * failure through back.onFail. When cmdOP is 0xFC, the text is decoded first and read with
 * api.gson; otherwise a default Gson reads the JsonElement.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class AlbumItemDeleteSuccessHandler(back:SocketDataBack<Any>, cmdOP:Int, host:String, api:BaseSocketApi) : Function2<Any?, String, Unit> {
    private val back = back
    private val cmdOP = cmdOP
    private val host = host
    private val api = api
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // A JSON null reports success with a null value, before any decoding.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val baseBean: Any?
                if (cmdOP == 0xFC) {
                    // The three listed hosts go through ZstdHelper.parse; all others are
                    // Base64-decoded into UTF-8 text.
                    val result = if (host == "/group/members" || host == "/relation/friends"|| host == "/message/group/msg_read_list") {
                        ZstdHelper.parse(data.toString())
                    } else {
                        String(Base64Utils.decode(data.toString()))
                    }

                    // 打印解码/解压后的 JSON
                    Mloger.d("host: $host\ndata: $result")

                    // With the target type Any, Gson yields plain maps, lists, strings, booleans
                    // and Double numbers rather than a bean.
                    baseBean = api.gson.fromJson(result, object : TypeToken<Any>() {}.type)
                } else {
                    baseBean = Gson().fromJson(data, object : TypeToken<Any>() {}.type)
                }
                back.onSuss?.invoke(baseBean, msg)
                return
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")

                // Decode or parse exceptions become code -1000 with null data, replacing the
                // success call.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // Null or non-String payloads get a null success; a String payload gets no callback.
            back.onSuss?.invoke(null, msg)
        }
    }
}
