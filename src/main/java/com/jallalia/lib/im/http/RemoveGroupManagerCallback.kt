/*
 * Converts a socket reply into a SocketDataBack callback; the class is a (payload, message)
 * function for the socket layer. JsonElement payloads are parsed, after unpacking when cmdOP is
 * 252, and delivered to onSuss.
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

class RemoveGroupManagerCallback(
    val back: SocketDataBack<Any?>,
    val cmdOP: Int,
    val host: String,
    val api: BaseSocketApi
) : (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) {
        if (data is JsonElement) {
            // A JSON null reply is reported as success with a null result, so parsing is skipped.
            if ((data as? JsonElement)?.isJsonNull == true) {
                back.onSuss?.invoke(null, msg)
                return
            }
            try {
                val obj = when (cmdOP) {
                    // Payload is zstd-compressed for a few list hosts, Base64-encoded otherwise
                    252 -> {
                        // The host must equal one of these strings; "/relation/friends" is
                        // zstd-decoded, and any other value, even a near match, is Base64-decoded.
                        val (type, strJson) = when (host) {
                            "/group/members", "/relation/friends", "/message/group/msg_read_list" -> {
                                RemoveGroupManagerCmdType()
                                    .type to ZstdHelper.parse(data.toString())
                            }

                            else -> {
                                RemoveGroupManagerCmdType()
                                    .type to String(Base64Utils.decode(data.toString()), Charsets.UTF_8)
                            }
                        }
                        Mloger.d("host: $host\ndata: $strJson")
                        api.gson.fromJson<Any?>(strJson, type)

                    }

                    else -> Gson().fromJson<Any?>(data, RemoveGroupManagerJsonType().type)
                }

                back.onSuss?.invoke(obj, msg)
            } catch (ex: Exception) {
                // Every exception from unpacking or parsing is logged, and onFail then receives
                // code -1000, HttpCons.ERROR_NET and null.
                ex.printStackTrace()
                Mloger.e("\u957f\u8fde\u63a5\u6d88\u606f\u89e3\u6790\u5931\u8d25$ex")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // Null and other non-String payloads succeed with a null result; a String payload
            // calls neither callback.
            back.onSuss?.invoke(null, msg)
        }
    }

}
