/*
 * Turns a socket reply into a BeanMoRecord for the SocketDataBack's onSuss, or reports a failure
 * through its onFail. When cmdOp is 252, the payload's text is first unpacked into a JSON string
 * and then parsed with the socket API's Gson. Any other cmdOp parses the JsonElement directly.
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
import kotlin.jvm.internal.Lambda

typealias callbackMoWithdrawDetailType = Function2<Any?, String, Unit>
class MoWithdrawDetailSuccessCallback(
    private val back: SocketDataBack<BeanMoRecord>,
    private val cmdOp: Int,
    private val host: String,
    private val socketApi: BaseSocketApi
) : Lambda<Unit>(2), callbackMoWithdrawDetailType {
    override fun invoke(data: Any?, msg: String) {
        when (data) {
            is JsonElement -> {
                // A JSON null counts as an empty success, not as a failure.
                if (data.isJsonNull) {
                    back.onSuss?.invoke(null, msg)
                } else {
                    try {
                        when (cmdOp) {
                            // In 252 replies the host picks the unpacking: three listed hosts go
                            // through ZstdHelper and every other host goes through Base64. A new
                            // host that needs ZstdHelper must be added to that list.
                            252 -> {
                                val strData: String?
                                if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                                    strData = ZstdHelper.parse(data.toString())
                                } else {
                                    val base64 = data.toString()
                                    val decode = Base64Utils.decode(base64)
                                    // If decode returns null, the !! throws, and the catch below
                                    // turns that into onFail with -1000.
                                    strData = String(decode!!, Charsets.UTF_8)
                                }
                                Mloger.d("host: $host\ndata: $strData")
                                back.onSuss?.invoke(
                                    socketApi.gson.fromJson(
                                        strData,
                                        MoWithdrawDetailTypeTokenOne().type
                                    ), msg
                                )
                            }
                            else -> {
                                back.onSuss?.invoke(
                                    Gson().fromJson(
                                        data,
                                        MoWithdrawDetailTypeTokenTwo().type
                                    ), msg
                                )
                            }
                        }
                    } catch (e: Exception) {
                        //数据解析异常
                        e.printStackTrace()
                        // Exceptions from decoding, from Gson parsing and from the onSuss handler
                        // itself all end here, so a throwing handler is reported as failure code
                        // -1000 with HttpCons.ERROR_NET.
                        Mloger.e("长连接消息解析失败$e")
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }

                }
            }
            is String -> {

            } // 字符串结果不回调
            else -> {
                // Reached for null data and for any value that is neither a JsonElement nor a
                // String, and always reports success with null.
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
