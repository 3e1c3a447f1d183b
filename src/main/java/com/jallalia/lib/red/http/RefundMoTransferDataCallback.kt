/*
 * Builds a BeanBase from a refund reply received over the socket and hands it with msg to the
 * SocketDataBack. cmdOp 252 marks an encoded string payload: it is decompressed with ZstdHelper
 * for the three listed hosts or Base64-decoded for all others, logged, and read by api.gson, while
 * other cmdOp values read the JsonElement directly with a new Gson instance. Decoding or parsing
 * errors go to onFail.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Delivers a refund reply to SocketDataBack<BeanBase> as a BeanBase. cmdOp and host select the decoding.
 */
class RefundMoTransferDataCallback(
    private val back: SocketDataBack<BeanBase>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // An explicit JSON null is a success with no bean, not an error.
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    back.onSuss?.invoke(when (cmdOp) {
                        252->{
                            // These hosts send zstd-compressed payloads, all others Base64
                            val json = when(host){
                                "/group/members","/relation/friends","/message/group/msg_read_list"->{
                                    ZstdHelper.parse(data.toString())
                                }
                                else->{
                                    String(Base64Utils.decode(data.toString()))
                                }
                            }
                            Mloger.d("host: $host\ndata: $json")
                            api.gson.fromJson(json, object : TypeToken<BeanBase>(){}.type)
                        }
                        else->{
                            Gson().fromJson(data, object : TypeToken<BeanBase>(){}.type)
                        }
                    }, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // -1000 and HttpCons.ERROR_NET are fixed here; the exception itself only
                    // reaches the log, and the data argument is null.
                    back.onFail?.invoke(-1000,
                        HttpCons.ERROR_NET,
                        null)
                }
            }
        } else if (data !is String) {
            // Reached for null or non-JSON objects; String data skips every callback.
            back.onSuss?.invoke(null, msg)
        }
    }
}
