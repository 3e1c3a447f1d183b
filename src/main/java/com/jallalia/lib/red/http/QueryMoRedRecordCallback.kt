/*
 * Turns one socket reply into a BeanBase and reports it through the wrapped SocketDataBack. A
 * non-null JsonElement is handled in one of two ways: when cmdOp is 252 it is turned into text and
 * parsed with the api's Gson, and otherwise it is bound directly with a fresh Gson. A JSON null,
 * or any value that is neither JSON nor a String, gives a null success. Parse failures go to
 * onFail.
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
import kotlin.text.Charsets

/**
 * Adapts a socket reply into SocketDataBack<BeanBase> callbacks; it is invoked with the payload and its
 * trace id.
 */
class QueryMoRedRecordCallback(
    private val back: SocketDataBack<BeanBase>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) :
        (Any?, String) -> Unit {


    override fun invoke(data: Any?, traceid: String) {
        // A String payload falls into a branch that calls back nothing, so neither onSuss nor
        // onFail fires for it.
        when (data) {
            is JsonElement -> {
                if (data.isJsonNull)
                    back.onSuss?.invoke(null, traceid)
                else
                    try {
                        val result = if (cmdOp == 252) {
                            // Three hosts go through ZstdHelper.parse. Every other host is
                            // Base64-decoded and read as UTF-8 text.
                            val resultData = when (host) {
                                "/group/members",
                                "/relation/friends",
                                "/message/group/msg_read_list" -> {
                                    ZstdHelper.parse(data.toString())
                                }
                                else -> {
                                    String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                                }
                            }
                            Mloger.d("host: $host\ndata: $resultData")
                            api.gson.fromJson<Any>(
                                resultData,
                                QueryMoRedRecordStringTypeToken().type
                            )
                        } else {
                            // This path builds a fresh default Gson, so settings on api.gson do
                            // not apply here.
                            Gson().fromJson<Any>(
                                data,
                                QueryMoRedRecordJsonTypeToken().type
                            )
                        }
                        // The cast sits inside the try, so a result of the wrong type also ends in
                        // onFail.
                        back.onSuss?.invoke(result as BeanBase?, traceid)
                    } catch (error: Exception) {
                        error.printStackTrace()
                        Mloger.e("长连接消息解析失败$error")
                        back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    }
            }
            is String -> {
                // plain string payloads are ignored
            }
            else -> back.onSuss?.invoke(null, traceid)
        }
    }
}
