/*
 * Decodes a socket reply into a BeanGroupCoinsRedInfo for the SocketDataBack's onSuss, or reports
 * a parse failure via onFail. When cmdOp is 252, the payload's text is unpacked by ZstdHelper or
 * Base64, chosen by host, and then parsed with the socket API's Gson. Any other cmdOp parses the
 * JsonElement directly.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanGroupCoinsRedInfo
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.internal.Lambda

typealias callbackPackeRedDetail = Function2<Any?, String, Unit>
class PackeRedDetailSuccessCallback(
    private val back: SocketDataBack<BeanGroupCoinsRedInfo>,
    private val cmdOp: Int,
    private val host: String,
    private val socketApi: BaseSocketApi
) : Lambda<Unit>(2), callbackPackeRedDetail {
    override fun invoke(data: Any?, msg: String) {
        when (data) {
            is JsonElement -> {
                // A JSON null counts as a successful empty result.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        when (cmdOp) {
                            // The host decides the unpacking: the three hosts listed below use
                            // ZstdHelper and every other host uses Base64. The host must match one
                            // of those literals exactly.
                            252 -> {
                                val strData: String?
                                if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                    strData = ZstdHelper.parse(data.toString())
                                } else {
                                    val base64 = data.toString()
                                    val decode = Base64Utils.decode(base64)
                                    // When decode returns null, the !! throws, and the catch turns
                                    // that into onFail with -1000.
                                    strData = String(decode!!, Charsets.UTF_8)
                                }
                                // Logs the decoded JSON at debug level before parsing.
                                Mloger.d("host: $host\ndata: $strData")
                                back.onSuss?.invoke(
                                    socketApi.gson.fromJson(
                                        strData,
                                        PackeRedDetailTypeTokenOne().type
                                    ), msg
                                )
                            }
                            else -> {
                                back.onSuss?.invoke(
                                    Gson().fromJson(
                                        data,
                                        PackeRedDetailTypeTokenTwo().type
                                    ), msg
                                )
                            }
                        }
                    } catch (e: Exception) {
                        //数据解析异常
                        e.printStackTrace()
                        // This catches failures in decoding, in Gson parsing and in the onSuss
                        // handler itself, and all of them are reported as -1000 with
                        // HttpCons.ERROR_NET.
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }

                }
            }
            is String -> {

            } // 字符串结果不回调
            else -> {
                // Null data and any other non-JSON, non-String value report success with null.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
