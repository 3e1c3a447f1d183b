/*
 * Converts a V2 socket success payload into the callback's result. A String, JSON null, null or
 * any non-JsonElement value yields onSuss with a null result. With cmdOP 252 the element is
 * decoded and then parsed into BeanOfflineChatId through api.gson. With any other cmdOP it is
 * parsed directly by a new Gson instance. Failures in decoding, parsing or the success callback
 * itself are reported through onFail instead of propagating.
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

class GetAllOfflineMsgWithChatIdNewV2SocketTaskSuccess(
    private val back: SocketDataBack<Any?>,
    private val cmdOP: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {


    override operator fun invoke(data: Any?, msg: String) {
        when (data) {
            is String -> {
                // No parsed body exists for a String payload; only msg reaches the callback.
                back.onSuss?.invoke(null, msg)
            }

            is JsonElement -> {
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    // 252：数据需先解码（Zstd 或 Base64）再解析
                    if (cmdOP == 252) {
                        // Zstd is used only for these three hosts; any other host is
                        // Base64-decoded and the bytes are read as UTF-8.
                        val decode =
                            if (host == "/group/members" ||
                                host == "/relation/friends" ||
                                host == "/message/group/msg_read_list"
                            ) {
                                ZstdHelper.parse(data.toString())
                            } else {
                                String(Base64Utils.decode(data.toString()))
                            }
                        Mloger.d("host: $host\n" +
                                "data: $decode")
                        // api.gson parses the decoded text, so its settings matter only when cmdOP
                        // is 252.
                        back.onSuss?.invoke(
                            api.gson
                                .fromJson(decode, GetAllOfflineMsgWithChatIdNewV2SocketTaskStringType().type),
                            msg
                        )
                    } else {
                        // Without decoding, the element is handed straight to a default Gson, not
                        // the api's instance.
                        back.onSuss?.invoke(
                            Gson()
                                .fromJson(data, GetAllOfflineMsgWithChatIdNewV2SocketTaskJsonType().type),
                            msg
                        )
                    }
                } catch (e: Exception) {
                    // Because onSuss is called inside the try, an exception from the callback is
                    // also caught here and turned into code -1000 with HttpCons.ERROR_NET and null
                    // data.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败" + e)
                    back.onFail?.invoke(
                        -1000,
                        HttpCons.ERROR_NET,
                        null
                    )
                }
            }

            else -> {
                // Null and unexpected types fall back to the same null-result success as a String.
                back.onSuss?.invoke(null, msg)
                return
            }
        }
    }
}
