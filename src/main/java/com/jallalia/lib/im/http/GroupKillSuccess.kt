/*
 * Success callback that reads a socket reply as a single Long and passes it to back.onSuss with
 * msg. JSON null short-circuits to a null result before any parsing. When cmdOp is 0xFC the
 * element's text is first decoded, either by ZstdHelper.parse or by Base64 depending on host;
 * otherwise Gson reads the tree directly. Exceptions become a -1000 failure.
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

class GroupKillSuccess(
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
                        // Parsed with the shared api.gson, unlike the else branch, which creates a
                        // new default Gson.
                        api.gson.fromJson<Long>(parsedData, object : com.google.gson.reflect.TypeToken<Long>() {}.type)
                    }
                    else -> {
                        // A JSON number such as 42 yields 42L; an object or array element cannot
                        // be read as a Long, so it throws and ends in the catch below.
                        Gson().fromJson<Long>(
                            data,
                            object : com.google.gson.reflect.TypeToken<Long>() {}.type
                        )
                    }
                }
                back.onSuss?.invoke(result, msg)
            } catch (e: Exception) {
                e.printStackTrace()
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        } else if (data !is String) {
            // Any non-JSON data other than a String, null included, reports success with a null
            // result.
            back.onSuss?.invoke(null, msg)
        }
    }
}
