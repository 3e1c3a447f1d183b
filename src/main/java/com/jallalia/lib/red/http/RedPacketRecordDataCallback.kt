/*
 * Parses a socket reply into a BeanRedPacketRecordList and passes it to the SocketDataBack's
 * onSuss, or reports a parse failure through onFail. When cmdOp is 252 the payload is a string to
 * unpack first, with ZstdHelper for the three hosts listed and Base64 otherwise, and the resulting
 * text is parsed with the shared api.gson; for any other cmdOp the JsonElement itself is parsed by
 * a fresh Gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanRedPacketRecordList
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * Turns a socket reply into BeanRedPacketRecordList for SocketDataBack<BeanRedPacketRecordList>. cmdOp and host choose the
 * decoding path.
 */
class RedPacketRecordDataCallback(
    private val back: SocketDataBack<BeanRedPacketRecordList>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi,
) : Function2<Any?, String, Unit> {

    /**
     * Null data or a non-String, non-JSON object ends in onSuss(null, msg); a String ends in no
     * callback, so back hears nothing.
     */
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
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
                            api.gson.fromJson(json, object : TypeToken<BeanRedPacketRecordList>(){}.type)
                        }
                        else->{
                            Gson().fromJson(data, object : TypeToken<BeanRedPacketRecordList>(){}.type)
                        }
                    }, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Because onSuss is called inside the try, an exception from the consumer also
                    // lands here and onFail follows with -1000.
                    back.onFail?.invoke(-1000,
                        HttpCons.ERROR_NET,
                        null)
                }
            }
        } else if (data !is String) {
            back.onSuss?.invoke(null, msg)
        }
    }
}
