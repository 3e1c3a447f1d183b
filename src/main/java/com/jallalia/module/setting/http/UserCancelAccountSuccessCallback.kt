/*
 * Parses a successful cancel-account socket reply into a BeanCancelAccount and delivers it to the
 * wrapped SocketDataBack. A JsonElement reply is decoded by cmdOp: op 252 unpacks its text (Zstd
 * for three hosts, Base64 for the rest) and parses it with the api's Gson, and other ops parse the
 * element directly. JSON null and other non-String data become a null success, and any decoding or
 * parsing error is reported through onFail.
 */
package com.jallalia.module.setting.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.module.setting.bean.BeanCancelAccount
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

internal class UserCancelAccountSuccessCallback(
    private val back: SocketDataBack<Any>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    /**
     * Both paths yield a BeanCancelAccount, which fromJson hands back typed as Any before it
     * reaches onSuss.
     */
    private class StringPayloadType : TypeToken<BeanCancelAccount>()

    /**
     * Type for parsing the raw JsonElement when cmdOp is not 252.
     */
    private class ElementPayloadType : TypeToken<BeanCancelAccount>()

    override operator fun invoke(data: Any?, msg: String) {
        when (data) {
            is JsonElement -> {
                // A JSON null is reported as success with no bean, and nothing is decoded.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                    return
                }
                try {
                    val dataBean = when (cmdOp) {
                        // Long-connection payloads arrive Zstd- or Base64-encoded
                        252 -> {
                            // Only these three hosts are Zstd-decoded; every other host under op
                            // 252 goes through Base64 and UTF-8.
                            val text = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list")
                                ZstdHelper.parse(data.toString())
                            else
                                Base64Utils.decode(data.toString()).toString(Charsets.UTF_8)
                            Mloger.d("host: $host\ndata: $text")
                            api.gson.fromJson<Any>(text, StringPayloadType().type)
                        }
                        else -> {
                            // A fresh Gson with default settings is used here instead of api.gson.
                            Gson().fromJson<Any>(data, ElementPayloadType().type)
                        }
                    }
                    // Sitting inside the try, an exception thrown by onSuss is also caught and
                    // turned into onFail.
                    back.onSuss?.invoke(dataBean, msg)
                } catch (e: Exception) {
                    // Logs the failure, then reports code -1000 with HttpCons.ERROR_NET and null
                    // data.
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
            is String -> {
            }
            else -> {
                // Null or any other non-JSON data still counts as success, with no bean.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
