/*
 * Delivers a socket reply to the SocketDataBack by choosing a decode path from the op code and
 * host. Null JSON and data that is neither a JsonElement nor a String reach onSuss as null. Op 252
 * text is zstd- or Base64-decoded, logged and parsed with the api's Gson; other JsonElements go
 * through a fresh Gson.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

class SetVipColorSuccessCallback(
    val back: SocketDataBack<Any>,
    val cmdOP: Int,
    val host: String,
    val api: BaseSocketApi,
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
            } else {
                try {
                    var string: Any? = null
                    // Op 252 carries an encoded payload: zstd for list hosts, Base64 otherwise
                    if (cmdOP == 252) {
                        // These three hosts are the only zstd cases, and every other host is
                        // treated as Base64 text.
                        val decodeString = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(data.toString())
                        } else {
                            String(Base64Utils.decode(data.toString()))
                        }
                        Mloger.d("host: $host\ndata: $decodeString")
                        string = api.gson.fromJson<Any>(decodeString, SetVipColorParsedType().type)
                    } else {
                        // The Any? token means the result is Gson's generic tree of maps, lists
                        // and primitives.
                        string = Gson().fromJson<Any>(data, SetVipColorRawType().type)
                    }
                    back.onSuss?.invoke(string, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败${e}")
                    back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
                }
            }
        } else {
            // A String reply triggers no callback at all.
            if (data !is String) {
                back.onSuss?.invoke(null, msg)
            }
        }
    }
}
