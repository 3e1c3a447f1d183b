/*
 * Success callback for a socket reply: turns the payload into an object and hands it to
 * back.onSuss together with msg. A JSON element is decoded from encoded text when cmdOp is 0xFC,
 * or read straight from the tree otherwise. In both cases it is parsed to the type of the
 * ShutUpMember token classes.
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

class GetShutUpMemberSuccess(
    private val back: SocketDataBack<Any?>,
    private val cmdOp: Int,
    private val host: String,
    private val api: BaseSocketApi
) : (Any?, String) -> Unit {

    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            if (data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return
            }

            try {
                val result = when (cmdOp) {
                    // Encoded payload: zstd for the list endpoints, Base64 for everything else
                    0xFC -> {
                        val jsonString = data.toString()
                        val parsedData = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") {
                            ZstdHelper.parse(jsonString)
                        } else {
                            String(Base64Utils.decode(jsonString))
                        }
                        Mloger.d("host: $host\ndata: $parsedData")
                        // This branch parses with the shared api.gson, while the tree branch below
                        // builds a fresh Gson, so settings on api.gson apply only here.
                        api.gson.fromJson<Any>(parsedData, ShutUpMemberStringToken().type)
                    }
                    else -> {
                        Gson().fromJson<Any>(data, ShutUpMemberJsonToken().type)
                    }
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                // Every decode or parse failure collapses to code -1000 with HttpCons.ERROR_NET
                // and no data.
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // Reached for null or any other non-JSON, non-String data, which counts as success
            // with a null result; String data gets no callback at all.
            back.onSuss?.invoke(null, msg)
        }
    }
}
