/*
 * Turns a socket reply into a parsed value and hands it to the SocketDataBack callbacks. A
 * non-null JSON tree is decoded according to cmdOp and parsed as an untyped value. JSON null, and
 * any input that is neither a JsonElement nor a String, reports success with null data. A String
 * input returns without firing either callback, and nothing fires if the chosen callback is unset.
 */
package com.jallalia.encryptalbum.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class AlbumSendSMSCodeSuccessHandler(
    private val back: SocketDataBack<Any>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : Function2<Any?,String, Unit> {
    override fun invoke(t: Any?, msg: String) {
        if (t is JsonElement) {
            if (t.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            } else {
                try {
                    // For 252 the element's JSON text is decoded to a string first, then parsed
                    // with the api's configured Gson; other codes parse the tree directly with a
                    // fresh default Gson.
                    val data: Any? = if (cmdOp == 252) {
                        // These hosts send zstd-compressed data, the rest Base64
                        val tData = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(t.toString())
                        } else {
                            String(Base64Utils.decode(t.toString()))
                        }
                        Mloger.d("host: $host\ndata: $tData")
                        api.gson.fromJson(tData, AlbumSendSMSCodeParsedType().type)
                    } else {
                        Gson().fromJson(t, AlbumSendSMSCodeDirectType().type)
                    }
                    back.onSuss?.invoke(data, msg)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                    return
                }
            }

        } else if (t is String) {
            return
        } else {
            back.onSuss?.invoke(null, msg)
        }
    }
}
