/*
 * Parses a socket reply and reports it through a SocketDataBack; an instance is a (payload,
 * message) function the socket layer can call. A JsonElement payload is unpacked to JSON text when
 * cmdOP is 252, then parsed and passed to onSuss. With any other cmdOP, a fresh Gson parses it
 * directly.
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

class SerGroupMemberCountHideCallback(
    val back: SocketDataBack<Any?>,
    val cmdOP: Int,
    val host: String,
    val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // A JSON null reply means success with no result, so nothing is parsed.
            if ((data as? JsonElement)?.isJsonNull == true) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val obj = when (cmdOP) {
                    // Payload is zstd-compressed for a few list hosts, Base64-encoded otherwise
                    252 -> {
                        // Host matching is exact; for example "/message/group/msg_read_list" is
                        // zstd-decoded, while any other string is Base64-decoded as UTF-8.
                        val (type, strJson) = when (host) {
                            "/group/members", "/relation/friends", "/message/group/msg_read_list" -> {
                                SerGroupMemberCountHideCmdType()
                                    .type to ZstdHelper.parse(data.toString())
                            }

                            else -> {
                                SerGroupMemberCountHideCmdType()
                                    .type to String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                            }
                        }
                        Mloger.d("host: $host\ndata: $strJson")
                        api.gson.fromJson<Any?>(strJson, type)

                    }

                    else -> Gson().fromJson<Any?>(
                        data,
                        SerGroupMemberCountHideJsonType().type
                    )
                }

                back.onSuss?.invoke(obj, msg)
            } catch (ex: Exception) {
                // Any exception during unpacking or parsing is logged, then reported to onFail as
                // code -1000 with HttpCons.ERROR_NET and null data.
                ex.printStackTrace()
                Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$ex")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // A null or non-String payload succeeds with a null result; a String payload gets no
            // callback.
            back.onSuss?.invoke(null, msg)
        }
    }

}
